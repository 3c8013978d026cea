/*
 * Supplies a String? from a no-argument function object by running a fixed KType through one chain
 * of branches. In order these are a Unit target, a nil check, exact matches on nullable or
 * non-null types, classifier fallbacks, and an IllegalStateException for a type none of them take.
 */
package com.solvodor.appcore

import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Pops one value with a fixed target of typeOf<String>(), declared as returning String?.
 */
object NullableStringValuePopper : () -> String? {
    override fun invoke(): String? {
        // typeOf<String>() is the second operand of the String test. A non-nil value therefore
        // fails the Boolean, Int and Float tests and is read by popString(String.Companion).
        val javaType: KType = typeOf<String>()
        val value: Any?
        if (javaType == typeOf<Unit>()) {
            value = Unit
            release(Unit)
        } else if (isNil()) {
            release(Unit)
            value = null
        } else if (javaType == typeOf<Boolean?>() || javaType == typeOf<Boolean>()) {
            value = popBoolean(Boolean.Companion)
        } else if (javaType == typeOf<Int?>() || javaType == typeOf<Int>()) {
            value = popInt(Int.Companion)
        } else if (javaType == typeOf<Float?>() || javaType == typeOf<Float>()) {
            value = popFloat(Float.Companion)
        } else if (javaType == typeOf<String?>() || javaType == typeOf<String>()) {
            value = popString(String.Companion)
        } else if (javaType == typeOf<LuaTable?>() || javaType == typeOf<LuaTable>()) {
            value = LuaTable.pop()
        } else if (javaType == typeOf<LuaFunction?>() || javaType == typeOf<LuaFunction>()) {
            value = LuaFunction.pop()
        // Fall back to the classifier when the type did not match exactly
        } else if (javaType.classifier == typeOf<Int?>().classifier) {
            value = popInt(Int.Companion)
        } else if (javaType.classifier == typeOf<Long?>().classifier) {
            value = popInt(Int.Companion).toLong()
        } else if (javaType.classifier == typeOf<CharSequence?>().classifier) {
            value = popString(String.Companion)
        } else if (javaType.classifier == typeOf<String?>().classifier) {
            value = popString(String.Companion)
        } else {
            throw IllegalStateException("cannot pop: $javaType")
        }
        return value as String?
    }
}
