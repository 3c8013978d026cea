/*
 * Pops one value from LuaStack and returns it as an Int, choosing how to read it through a when
 * ladder over a fixed KType. With the type pinned to Int, the Unit test fails, a non-empty stack
 * passes the emptiness test, and the Int branch then reads the value with LuaStack.pop(Int). Order
 * matters: emptiness is checked before any typed pop, and exact KType matches come before looser
 * classifier matches.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

object PopIntAction : () -> Int {
    override fun invoke(): Int {
        // KType equality counts nullability, so Int and Int? differ and each exact branch tests
        // both.
        val type = typeOf<Int>()
        val result: Any? = when {
            type == typeOf<Unit>() -> {
                LuaStack.popNil(Unit)
                Unit
            }
            // On an empty stack popNil is called and null returned, and the cast to Int below then
            // throws.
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
