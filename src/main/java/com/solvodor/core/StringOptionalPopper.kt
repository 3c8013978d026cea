/*
 * Pops one Lua argument and returns it as a non-null String. The target KType is typeOf<String>()
 * without a nullable marker. It is matched against an ordered when chain of exact type tests, then
 * classifier tests. The chosen branch pops once, and the result is cast to kotlin.String, so a
 * null result does not reach the caller as a value.
 */
package com.solvodor.core

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

/**
 * The declared function type is () -> String, so callers receive a non-null String.
 */
object StringOptionalPopper : () -> String {
    override fun invoke(): String {
        // The target is the non-null String. Since the String test accepts either nullability, a
        // non-empty stack always reaches popString.
        val typeNullableValueString1: KType = typeOf<String>()
        // Emptiness is tested first, so no typed pop runs when the stack is empty.
        return (when {
            (typeNullableValueString1 == typeOf<Unit>()) -> {
                val typeNullableValueString2 = Unit
                LuaStack.popUnit(typeNullableValueString2)
                typeNullableValueString2
            }
            (LuaStack.isEmpty()) -> {
                // The popUnit call and null return lead the non-null String cast below to throw; a
                // missing argument is not reported as null.
                LuaStack.popUnit(Unit)
                null
            }
            (typeNullableValueString1 == typeOf<Boolean?>() || typeNullableValueString1 == typeOf<Boolean>()) -> {
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeNullableValueString1 == typeOf<Int?>() || typeNullableValueString1 == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeNullableValueString1 == typeOf<Float?>() || typeNullableValueString1 == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeNullableValueString1 == typeOf<String?>() || typeNullableValueString1 == typeOf<String>()) -> {
                // The exact String branch reads the top value as text with popString. This is
                // where the non-empty case ends up.
                LuaStack.popString(String.Companion)
            }
            (typeNullableValueString1 == typeOf<LuaTable?>() || typeNullableValueString1 == typeOf<LuaTable>()) -> {
                LuaTable.Companion.pop()
            }
            (typeNullableValueString1 == typeOf<LuaFunction?>() || typeNullableValueString1 == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeNullableValueString1.classifier == typeOf<Int?>().classifier) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeNullableValueString1.classifier == typeOf<Long?>().classifier) -> {
                // A Long here is the Int result of popInteger widened with toLong.
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeNullableValueString1.classifier == typeOf<CharSequence?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            (typeNullableValueString1.classifier == typeOf<String?>().classifier) -> {
                // Classifier tests ignore nullability, so this String test matches any String type
                // that the exact tests above did not catch.
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: $typeNullableValueString1")
        }) as kotlin.String
    }
}
