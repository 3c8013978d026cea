/*
 * Pops one LuaTable from the m0 stack, exposed as a parameterless function object. The type is
 * fixed through typeOf and checked against a generic when chain from top to bottom, so only the
 * first matching branch runs and touches the stack.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaTable
import m0.isEmpty
import m0.pop
import m0.send
import kotlin.reflect.typeOf

object PopLuaTable : () -> LuaTable {

    // Pops the top stack value, converted by the requested type
    override fun invoke(): LuaTable {
        // LuaTable misses the Unit, empty-stack, Boolean, Int, Float and String tests and matches
        // the exact LuaTable test; the function and classifier branches are never reached.
        val type = typeOf<LuaTable>()
        val value: Any? = when {
            type == typeOf<Unit>() -> {
                send(Unit)
                Unit
            }
            isEmpty() -> {
                send(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> {
                Boolean.pop()
            }
            type == typeOf<Int?>() || type == typeOf<Int>() -> {
                Int.pop()
            }
            type == typeOf<Float?>() || type == typeOf<Float>() -> {
                Float.pop()
            }
            type == typeOf<String?>() || type == typeOf<String>() -> {
                String.pop()
            }
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> {
                LuaTable.pop()
            }
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> {
                LuaFunction.pop()
            }
            type.classifier == typeOf<Int?>().classifier -> {
                Int.pop()
            }
            type.classifier == typeOf<Long?>().classifier -> {
                Int.pop().toLong()
            }
            type.classifier == typeOf<CharSequence?>().classifier -> {
                String.pop()
            }
            type.classifier == typeOf<String?>().classifier -> {
                String.pop()
            }
            else -> {
                error("cannot pop: $type")
            }
        }
        // An empty stack leaves value null, so this cast to non-null LuaTable throws.
        return value as LuaTable
    }
}
