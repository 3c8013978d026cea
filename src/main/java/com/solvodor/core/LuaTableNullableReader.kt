/*
 * Pops the top Lua stack value as an optional LuaTable through a () -> LuaTable? function object.
 * The type is fixed to LuaTable?, so the when expression tests Unit, then nil, then reaches the
 * LuaTable branch, which calls LuaTable.pop. The object keeps no state, so each call works only on
 * the current top of the stack.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaTable
import lua.isNil
import lua.nil
import lua.popBoolean
import lua.popFloat
import lua.popInteger
import lua.popString

object LuaTableNullableReader : () -> LuaTable? {
    override fun invoke(): LuaTable? {
        val type = typeOf<LuaTable?>()
        // Pops the top stack value as the requested type; a nil value is popped and yields null.
        val value: Any? = when {
            type == typeOf<Unit>() -> Unit.also { it.nil() }
            // Because this check comes first, a nil top returns null from the reader instead of
            // reaching LuaTable.pop.
            isNil() -> {
                Unit.nil()
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> Boolean.popBoolean()
            type == typeOf<Int?>() || type == typeOf<Int>() -> Int.popInteger()
            type == typeOf<Float?>() || type == typeOf<Float>() -> Float.popFloat()
            type == typeOf<String?>() || type == typeOf<String>() -> String.popString()
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            type.classifier == typeOf<Int?>().classifier -> Int.popInteger()
            type.classifier == typeOf<Long?>().classifier -> Int.popInteger().toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> String.popString()
            type.classifier == typeOf<String?>().classifier -> String.popString()
            else -> throw IllegalStateException("cannot pop: $type")
        }
        // The nullable cast lets a null from the nil branch pass through, so callers must handle a
        // missing table.
        return value as LuaTable?
    }
}
