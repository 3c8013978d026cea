/*
 * Pops one nullable LuaTable from the m0 stack as a parameterless function object. A typeOf value
 * fixed at LuaTable? drives a when chain tested in order, so only one branch runs and an empty
 * stack yields null.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaTable
import m0.isEmpty
import m0.pop
import m0.send
import kotlin.reflect.typeOf

object PopLuaTable2 : () -> LuaTable? {

    // Pops the top stack value, converted by the requested type
    override fun invoke(): LuaTable? {
        // LuaTable? matches the exact LuaTable test, which accepts the nullable and non-null
        // forms, once the Unit, empty-stack, Boolean, Int, Float and String tests have missed.
        val type = typeOf<LuaTable?>()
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
        // A null from the empty-stack branch passes through this nullable cast and is returned as
        // null.
        return value as LuaTable?
    }
}
