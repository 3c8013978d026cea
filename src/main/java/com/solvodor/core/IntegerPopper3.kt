/*
 * Takes the top value off the Lua stack and hands it back as an Int. The requested type is fixed
 * to non-null Int, and a chain of type tests picks which LuaStack pop call runs. Because the
 * object is a () -> Any?, it can be stored and called like any function that takes no arguments.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaReference
import lua.LuaStack
import lua.LuaTable

// Pops the top value of the Lua stack as an Int.
object IntegerPopper3 : () -> Any? {
    override fun invoke(): Any? {
        // KType equality also compares nullability, which is why each branch below tests both the
        // plain and the nullable form.
        val type = typeOf<Int>()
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
        } as Int
    }
}
