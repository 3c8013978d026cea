/*
 * Pops one Int per call by comparing the requested type, fixed to Int, against a sequence of
 * if/else tests. Each branch stores into a single local value, which is cast once at the end. That
 * final cast is therefore the only place the result type is enforced. Apart from isNil(), every
 * test depends only on the fixed type.
 */
package com.solvodor.appcore

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object IntPopper : () -> Int {
    override fun invoke(): Int {
        // Computed once and reused by every comparison below, instead of calling typeOf in each
        // test.
        val javaType: KType = typeOf<Int>()
        val value: Any?
        if (javaType == typeOf<Unit>()) {
            value = Unit
            release(Unit)
        } else if (isNil()) {
            release(Unit)
            value = null
        } else if (javaType == typeOf<Boolean?>() || javaType == typeOf<Boolean>()) {
            value = popBoolean(Boolean.Companion) // Returns Boolean
        } else if (javaType == typeOf<Int?>() || javaType == typeOf<Int>()) {
            value = popInt(Int.Companion) // Returns Int
        } else if (javaType == typeOf<Float?>() || javaType == typeOf<Float>()) {
            value = popFloat(Float.Companion) // Returns Float
        } else if (javaType == typeOf<String?>() || javaType == typeOf<String>()) {
            value = popString(String.Companion) // Returns String
        } else if (javaType == typeOf<LuaTable?>() || javaType == typeOf<LuaTable>()) {
            value = LuaTable.pop() // Returns LuaTable
        } else if (javaType == typeOf<LuaFunction?>() || javaType == typeOf<LuaFunction>()) {
            value = LuaFunction.pop() // Returns LuaFunction
        // Fall back to the classifier when the type did not match exactly
        } else if (javaType.classifier == typeOf<Int?>().classifier) {
            value = popInt(Int.Companion)
        } else if (javaType.classifier == typeOf<Long?>().classifier) {
            value = popInt(Int.Companion).toLong()
        } else if (javaType.classifier == typeOf<CharSequence?>().classifier) {
            value = popString(String.Companion) // Returns String
        } else if (javaType.classifier == typeOf<String?>().classifier) {
            value = popString(String.Companion) // Returns String
        } else {
            throw IllegalStateException("cannot pop: $javaType")
        }
        return value as Int
    }
}
