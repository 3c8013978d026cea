/*
 * Pops one value as a nullable CharSequence, working from a platform type built from CharSequence
 * and CharSequence?. That type equals none of the exact candidates, so it falls through to the
 * classifier tests. The string pop at the CharSequence classifier is the one that serves it. A nil
 * slot is discarded instead, leaving the result null.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

object PopCharSequence : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // platform type CharSequence! (nullability unknown)
        val type = Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())
        var result: Any? = null
        if (type == typeOf<Unit>()) {
            result = Unit
            popNil(Unit)
        } else if (isNone()) {
            // a nil value is discarded and read as null
            popNil(Unit)
        } else if (type == typeOf<Boolean?>() || type == typeOf<Boolean>()) {
            result = popBoolean(Boolean)
        } else if (type == typeOf<Int?>() || type == typeOf<Int>()) {
            result = popInt(Int)
        } else if (type == typeOf<Float?>() || type == typeOf<Float>()) {
            result = popFloat(Float)
        } else if (type == typeOf<String?>() || type == typeOf<String>()) {
            result = popLuaString(String)
        } else if (type == typeOf<LuaTable?>() || type == typeOf<LuaTable>()) {
            result = LuaTable.factory.pop()
        } else if (type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>()) {
            result = LuaFunction.factory.pop()
        } else if (type.classifier == typeOf<Int?>().classifier) {
            result = popInt(Int)
        } else if (type.classifier == typeOf<Long?>().classifier) {
            result = popInt(Int).toLong()
        } else if (type.classifier == typeOf<CharSequence?>().classifier) {
            // Trace: type is CharSequence!, whose classifier is CharSequence::class. The Int and
            // Long classifier tests fail and this one matches, so popLuaString(String) supplies
            // the value.
            result = popLuaString(String)
        } else if (type.classifier == typeOf<String?>().classifier) {
            result = popLuaString(String)
        } else
            throw IllegalStateException("cannot pop: $type")
        // The nullable cast lets the null left by the nil branch through as the return value.
        return result as CharSequence?
    }
}
