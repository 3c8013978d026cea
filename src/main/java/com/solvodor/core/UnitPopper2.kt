/*
 * Pops the top Lua stack value and discards it, returning Unit. With the type fixed to Unit, the
 * first branch of the when always matches. As a result, popUnit runs whatever the top value is,
 * nil included.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaReference
import lua.LuaStack
import lua.LuaTable

// Pops the top value of the Lua stack and discards it.
object UnitPopper2 : () -> Any? {
    override fun invoke(): Any? {
        val type = typeOf<Unit>()
        return when {
            // This test sits before the nil check, so for a Unit target a nil is dropped through
            // the same popUnit call and the result is Unit, not null.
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
        } as Unit
    }
}
