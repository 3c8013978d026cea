/*
 * Pops one CharSequence? from the m0 stack as a parameterless function object. A fixed typeOf
 * value drives a when chain checked top to bottom, exact type matches first and then matches on
 * the classifier alone, so only one branch runs.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaTable
import m0.isEmpty
import m0.pop
import m0.send
import kotlin.reflect.typeOf

object PopCharSequence : () -> CharSequence? {

    // Pops the top stack value, converted by the requested type
    override fun invoke(): CharSequence? {
        // CharSequence? equals none of the exact types, so on a non-empty stack the chain falls
        // through to the classifier tests: Int and Long miss, the CharSequence classifier matches
        // and String.pop supplies the value.
        val type = typeOf<CharSequence?>()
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
        // An empty stack yields null, which this nullable cast passes through unchanged.
        return value as CharSequence?
    }
}
