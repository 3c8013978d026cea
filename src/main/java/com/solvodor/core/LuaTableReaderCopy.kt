/*
 * Pops the top Lua stack value as a LuaTable via a () -> LuaTable function object that callers
 * invoke directly. The type is fixed to LuaTable, so control passes the Unit test, then the nil
 * test, then reaches the branch that calls LuaTable.pop. Nothing is kept between calls, so each
 * call depends only on the current top of the stack.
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

object LuaTableReaderCopy : () -> LuaTable {
    override fun invoke(): LuaTable {
        val type = typeOf<LuaTable>()
        // Pops the top stack value as the requested type; a nil value is popped and yields null.
        val value: Any? = when {
            type == typeOf<Unit>() -> Unit.also { it.nil() }
            // This is tested ahead of the LuaTable branch, so a nil top is handled here and never
            // reaches LuaTable.pop.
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
        // When the top was nil, value is null and the cast to non-null LuaTable throws.
        return value as LuaTable
    }
}
