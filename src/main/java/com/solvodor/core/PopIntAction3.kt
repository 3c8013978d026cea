/*
 * Turns the next Lua value into a Kotlin Int by testing a hard-coded KType against a ladder of
 * known types, each tied to its own pop call. For Int the ladder falls through the Unit and
 * emptiness tests to the Int branch, which calls LuaStack.pop(Int). Exact matches are tried first,
 * then a second tier that compares classifiers only.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

object PopIntAction3 : () -> Int {
    override fun invoke(): Int {
        // Nullable and non-null KTypes are unequal, so the exact tiers below test both.
        val type = typeOf<Int>()
        val result: Any? = when {
            type == typeOf<Unit>() -> {
                LuaStack.popNil(Unit)
                Unit
            }
            // An empty stack gets popNil called and produces null, which the cast below rejects.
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
            // The Long branch reads an Int and widens it; a popped 42 comes back as 42L.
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
