/*
 * Pops one nullable Int from the m0 stack as a parameterless function object. A fixed typeOf value
 * picks the branch of a when chain tested in order, so only the first matching branch runs and an
 * empty stack gives null.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaTable
import m0.isEmpty
import m0.pop
import m0.send
import kotlin.reflect.typeOf

object PopInteger : () -> Int? {

    // Pops the top stack value, converted by the requested type
    override fun invoke(): Int? {
        // Int? matches the exact Int test, which accepts both Int? and Int, after the Unit,
        // empty-stack and Boolean tests miss, so the classifier Int branch below is never reached.
        val type = typeOf<Int?>()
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
        // On an empty stack value is null, and this nullable cast returns it as null.
        return value as Int?
    }
}
