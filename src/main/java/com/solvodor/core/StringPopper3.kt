/*
 * Removes the top Lua stack value and returns it as a String. With the requested type fixed to
 * String, the Unit test fails and a nil is popped through popUnit. Otherwise the exact-type String
 * branch calls LuaStack.popString.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaReference
import lua.LuaStack
import lua.LuaTable

// Pops the top value of the Lua stack as a String.
object StringPopper3 : () -> Any? {
    override fun invoke(): Any? {
        // Equal KType values need the same classifier, arguments and nullability, so String here
        // matches the String or String? branch, not the CharSequence one.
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
