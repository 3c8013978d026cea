/*
 * Pops one value from the Lua stack and returns it cast to String. The when takes the first branch
 * whose test holds, so order decides the result. The order is Unit, then nil, then exact type
 * matches, then classifier matches, and finally an error naming the type.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaReference
import lua.LuaStack
import lua.LuaTable

// Pops the top value of the Lua stack as a String.
object StringTypePopper : () -> Any? {
    override fun invoke(): Any? {
        // error throws IllegalStateException with the type in its message when no branch matches;
        // with String fixed here, the exact String branch is reached first.
        val type = typeOf<String>()
        return when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> LuaStack.popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> LuaStack.popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaReference?>() || type == typeOf<LuaReference>() -> LuaReference.pop()
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> error("cannot pop: " + type)
        } as String
    }
}
