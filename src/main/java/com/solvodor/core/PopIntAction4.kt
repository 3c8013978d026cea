/*
 * Fetches an Int from LuaStack via a when expression that dispatches on a KType fixed to Int. The
 * Unit check comes first, then the stack-emptiness check, then exact KType matches for Boolean,
 * Int, Float, String, LuaTable and LuaFunction, and last a classifier-only tier. For Int on a
 * non-empty stack the first exact match is the Int branch, so its pop(Int) value is what the when
 * yields.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

object PopIntAction4 : () -> Int {
        override fun invoke(): Int {
            // Comparing KTypes with == takes nullability into account, so Int and Int? are checked
            // separately.
            val type = typeOf<Int>()
            val result: Any? = when {
                type == typeOf<Unit>() -> {
                    LuaStack.popNil(Unit)
                    Unit
                }
                // On an empty stack it calls popNil and returns null, and the Int cast below then
                // fails.
                LuaStack.isEmpty() -> {
                    LuaStack.popNil(Unit)
                    null
                }
                type == typeOf<Boolean?>()
                        || type == typeOf<Boolean>() -> {
                    LuaStack.pop(Boolean)
                }
                type == typeOf<Int?>()
                        || type == typeOf<Int>() -> {
                    LuaStack.pop(Int)
                }
                type == typeOf<Float?>()
                        || type == typeOf<Float>() -> {
                    LuaStack.pop(Float)
                }
                type == typeOf<String?>()
                        || type == typeOf<String>() -> {
                    LuaStack.pop(String)
                }
                type == typeOf<LuaTable?>()
                        || type == typeOf<LuaTable>() -> {
                    LuaTable.pop()
                }
                type == typeOf<LuaFunction?>()
                        || type == typeOf<LuaFunction>() -> {
                    LuaFunction.pop()
                }
                // Fall back to comparing classifiers only
                type.classifier == typeOf<Int?>().classifier -> {
                    LuaStack.pop(Int)
                }
                type.classifier == typeOf<Long?>().classifier -> {
                    // toLong widens the popped Int, for example 5 to 5L.
                    LuaStack.pop(Int).toLong()
                }
                type.classifier == typeOf<CharSequence?>().classifier -> {
                    LuaStack.pop(String)
                }
                type.classifier == typeOf<String?>().classifier -> {
                    LuaStack.pop(String)
                }
                else -> {
                    error("cannot pop: $type")
                }
            }
            return result as Int
        }
}
