/*
 * Pops one value as an Int? whose target is the platform type Int!, built from Int as lower bound
 * and Int? as upper bound. The chain of tests is walked on every call, but t is built the same way
 * each time. That leaves isNone as the only test whose answer can change. When isNone is true,
 * popNil runs and the result is null. In every other case popInt supplies the result, through
 * either the exact Int comparisons or the classifier check further down.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

/**
 * Implements a no-argument function type, so the object can be passed wherever a popper for Int?
 * is expected.
 */
internal object IntPairPopperAlt : () -> Int? {
    override fun invoke(): Int? {
        // platform type Int! (lower bound Int, upper bound Int?)
        val t = Reflection.platformType(Reflection.typeOf(Int::class.javaObjectType), Reflection.nullableTypeOf(Int::class.javaObjectType))
        if (t == typeOf<Unit>()) {
            val v = Unit
            popNil(v)
            return v as Int?
        } else if (isNone()) {
            popNil(Unit)
            return null
        } else if (t == typeOf<Boolean?>() || t == typeOf<Boolean>()) {
            return popBoolean(Boolean.Companion) as Int?
        } else if (t == typeOf<Int?>() || t == typeOf<Int>()) {
            return popInt(Int.Companion)
        } else if (t == typeOf<Float?>() || t == typeOf<Float>()) {
            return popFloat(Float.Companion) as Int?
        } else if (t == typeOf<String?>() || t == typeOf<String>()) {
            return popString(String.Companion) as Int?
        } else if (t == typeOf<LuaTable?>() || t == typeOf<LuaTable>()) {
            return LuaTable.factory.pop() as Int?
        } else if (t == typeOf<LuaFunction?>() || t == typeOf<LuaFunction>()) {
            return LuaFunction.factory.pop() as Int?
        } else if (t.classifier == typeOf<Int?>().classifier) {
            // Compares only the classifier, so Int! pops an Int here when its nullability flags
            // keep it from matching Int or Int? exactly.
            return popInt(Int.Companion)
        } else if (t.classifier == typeOf<Long?>().classifier) {
            return popInt(Int.Companion).toLong() as Int?
        } else if (t.classifier == typeOf<CharSequence?>().classifier) {
            return popString(String.Companion) as Int?
        } else if (t.classifier == typeOf<String?>().classifier) {
            return popString(String.Companion) as Int?
        } else {
            throw IllegalStateException("cannot pop: " + t)
        }
    }
}
