/*
 * Produces an Int from the Lua stack by matching a fixed KType, written kotlin.Int, against a when
 * ladder of pop calls. The ladder tests Unit, then an empty stack, then exact types, then
 * classifiers alone; for a non-empty stack the exact Int branch matches first and
 * LuaStack.pop(Int) supplies the value, which the final cast returns as Int.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

object PopIntegerAction2 : () -> Int {
        override fun invoke(): Int {
            // Written fully qualified, kotlin.Int is identical to Int, so this KType equals
            // typeOf<Int>().
            val type = typeOf<kotlin.Int>()
            val result: Any? = when {
                type == typeOf<Unit>() -> {
                    LuaStack.popNil(Unit)
                    Unit
                }
                // If empty, popNil is called and null produced; the non-null cast below then
                // throws.
                LuaStack.isEmpty() -> {
                    LuaStack.popNil(Unit)
                    null
                }
                type == typeOf<Boolean?>()
                        || type == typeOf<Boolean>() -> {
                    LuaStack.pop(Boolean)
                }
                // Exact KType equality separates Int from Int?, hence the two comparisons.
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
