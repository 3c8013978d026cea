/*
 * Pops one value and returns it as a non-null Int, dispatching on the fixed reified type
 * typeOf<Int>(). The Unit comparison fails for Int, so the first outcome that can change is
 * isNone. When isNone is false, the Boolean comparison fails, the exact Int comparison succeeds,
 * and popInt produces the result. The classifier-based tests that follow are never evaluated.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

/**
 * Usable anywhere a () -> Int is accepted; each call walks the whole test chain from the top.
 */
internal object IntPopperB : () -> Int {
    override fun invoke(): Int {
        // Fixed at compile time, so apart from isNone the branch taken never depends on the stack.
        val t = typeOf<Int>()
        if (t == typeOf<Unit>()) {
            val v = Unit
            popNil(v)
            return v as Int
        } else if (isNone()) {
            popNil(Unit)
            return null as Int
        } else if (t == typeOf<Boolean?>() || t == typeOf<Boolean>()) {
            return popBoolean(Boolean.Companion) as Int
        } else if (t == typeOf<Int?>() || t == typeOf<Int>()) {
            // Selected whenever isNone is false, because t is exactly typeOf<Int>(); popInt
            // already yields Int, so no cast is needed.
            return popInt(Int.Companion)
        } else if (t == typeOf<Float?>() || t == typeOf<Float>()) {
            return popFloat(Float.Companion) as Int
        } else if (t == typeOf<String?>() || t == typeOf<String>()) {
            return popString(String.Companion) as Int
        } else if (t == typeOf<LuaTable?>() || t == typeOf<LuaTable>()) {
            return LuaTable.factory.pop() as Int
        } else if (t == typeOf<LuaFunction?>() || t == typeOf<LuaFunction>()) {
            return LuaFunction.factory.pop() as Int
        } else if (t.classifier == typeOf<Int?>().classifier) {
            return popInt(Int.Companion)
        } else if (t.classifier == typeOf<Long?>().classifier) {
            return popInt(Int.Companion).toLong() as Int
        } else if (t.classifier == typeOf<CharSequence?>().classifier) {
            return popString(String.Companion) as Int
        } else if (t.classifier == typeOf<String?>().classifier) {
            return popString(String.Companion) as Int
        } else {
            throw IllegalStateException("cannot pop: " + t)
        }
    }
}
