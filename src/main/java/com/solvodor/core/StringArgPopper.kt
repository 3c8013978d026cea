/*
 * Pops one Lua argument and returns it as a non-null String. A fixed String KType walks an ordered
 * when chain of exact type tests and then classifier tests. The matching branch makes one pop
 * call, and its result is cast to String.
 */
package com.solvodor.core

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

/**
 * As a () -> String function object, it serves as a supplier for string arguments.
 */
object StringArgPopper : () -> String {
    override fun invoke(): String {
        // With a fixed String target and a non-empty stack, the exact String test below is the
        // branch that runs.
        val typeValueString1: KType = typeOf<String>()
        // The when tests branches in order, so the empty-stack check runs before any type match
        // and no typed pop.
        return (when {
            (typeValueString1 == typeOf<Unit>()) -> {
                val typeValueString2 = Unit
                LuaStack.popUnit(typeValueString2)
                typeValueString2
            }
            (LuaStack.isEmpty()) -> {
                // On an empty stack popUnit is called and null goes to the String cast, so the
                // caller gets an exception instead of a value.
                LuaStack.popUnit(Unit)
                null
            }
            (typeValueString1 == typeOf<Boolean?>() || typeValueString1 == typeOf<Boolean>()) -> {
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeValueString1 == typeOf<Int?>() || typeValueString1 == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueString1 == typeOf<Float?>() || typeValueString1 == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeValueString1 == typeOf<String?>() || typeValueString1 == typeOf<String>()) -> {
                // Both String and String? lead to popString, and its result is what the final cast
                // returns.
                LuaStack.popString(String.Companion)
            }
            (typeValueString1 == typeOf<LuaTable?>() || typeValueString1 == typeOf<LuaTable>()) -> {
                LuaTable.Companion.pop()
            }
            (typeValueString1 == typeOf<LuaFunction?>() || typeValueString1 == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeValueString1.classifier == typeOf<Int?>().classifier) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueString1.classifier == typeOf<Long?>().classifier) -> {
                // The Long case reads an Int and widens it with toLong, so the value is bounded by
                // what popInteger returns.
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeValueString1.classifier == typeOf<CharSequence?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            (typeValueString1.classifier == typeOf<String?>().classifier) -> {
                // This test is reached only when the exact String tests above did not match. It
                // compares classes alone.
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: $typeValueString1")
        }) as String
    }
}
