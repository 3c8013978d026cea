/*
 * Pops one value as a non-null String, with the pop chosen by comparing the fixed type
 * typeOf<String>() against candidate types in a set order. The Unit comparison fails, so isNone is
 * tested next and is the only result that can change between calls. If isNone is false, the
 * Boolean, Int and Float comparisons fail in turn, the exact String comparison matches, and
 * popString returns the value uncast.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

/**
 * Implements () -> String, so the object serves as a no-argument String popper.
 */
internal object StringPopper5 : () -> String {
    override fun invoke(): String {
        // Fixed at compile time, so every type test except isNone gives the same answer on each
        // call.
        val t = typeOf<String>()
        if (t == typeOf<Unit>()) {
            val v = Unit
            popNil(v)
            return v as String
        } else if (isNone()) {
            popNil(Unit)
            return null as String
        } else if (t == typeOf<Boolean?>() || t == typeOf<Boolean>()) {
            return popBoolean(Boolean.Companion) as String
        } else if (t == typeOf<Int?>() || t == typeOf<Int>()) {
            return popInt(Int.Companion) as String
        } else if (t == typeOf<Float?>() || t == typeOf<Float>()) {
            return popFloat(Float.Companion) as String
        } else if (t == typeOf<String?>() || t == typeOf<String>()) {
            // Reached whenever isNone is false; popString already returns a String, so unlike the
            // other branches it needs no cast.
            return popString(String.Companion)
        } else if (t == typeOf<LuaTable?>() || t == typeOf<LuaTable>()) {
            return LuaTable.factory.pop() as String
        } else if (t == typeOf<LuaFunction?>() || t == typeOf<LuaFunction>()) {
            return LuaFunction.factory.pop() as String
        } else if (t.classifier == typeOf<Int?>().classifier) {
            return popInt(Int.Companion) as String
        } else if (t.classifier == typeOf<Long?>().classifier) {
            return popInt(Int.Companion).toLong() as String
        } else if (t.classifier == typeOf<CharSequence?>().classifier) {
            return popString(String.Companion)
        } else if (t.classifier == typeOf<String?>().classifier) {
            return popString(String.Companion)
        } else {
            throw IllegalStateException("cannot pop: " + t)
        }
    }
}
