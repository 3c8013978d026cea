/*
 * Pops one Lua stack value and returns it as an Int. It uses the same branch chain as the other
 * poppers, with the target type set to non-null Int. Only one branch runs per call, and each
 * branch makes a single pop call.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaReference
import lua.LuaStack
import lua.LuaTable

// Pops the top value of the Lua stack as an Int.
object IntegerValuePopper : () -> Any? {
    override fun invoke(): Any? {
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
            // A classifier compares only the class and ignores nullability, so Long and Long? both
            // land here; the value is read through popInt and widened with toLong.
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> error("cannot pop: " + type)
        } as Int
    }
}
