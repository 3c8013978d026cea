/*
 * Pops the next value as a nullable String through the shared reader functions, as a () -> String?
 * object. An if-else chain on a fixed expected type checks Unit, the no-value case, exact types
 * and classifiers in that order. Unmatched types throw IllegalStateException.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next Lua value as a nullable String.
object StringPopper4 : () -> String? {
    override fun invoke(): String? {
        val expectedType = typeOf<String?>()
        val value = if (expectedType == typeOf<Unit>()) {
            Unit.also { consume(it) }
        } else if (isNoValue()) {
            consume(Unit)
            null
        } else if (expectedType == typeOf<Boolean?>() || expectedType == typeOf<Boolean>()) {
            readBoolean(Boolean)
        } else if (expectedType == typeOf<Int?>() || expectedType == typeOf<Int>()) {
            readInt(Int)
        } else if (expectedType == typeOf<Float?>() || expectedType == typeOf<Float>()) {
            readFloat(Float)
        } else if (expectedType == typeOf<String?>() || expectedType == typeOf<String>()) {
            // Expected String? matches here, the fourth exact check, so readString produces the
            // result and the later CharSequence and String classifier branches are not reached.
            readString(String)
        } else if (expectedType == typeOf<LuaTable?>() || expectedType == typeOf<LuaTable>()) {
            LuaTable.pop()
        } else if (expectedType == typeOf<LuaFunction?>() || expectedType == typeOf<LuaFunction>()) {
            LuaFunction.pop()
        } else if (expectedType.classifier == typeOf<Int?>().classifier) {
            readInt(Int)
        } else if (expectedType.classifier == typeOf<Long?>().classifier) {
            readInt(Int).toLong()
        } else if (expectedType.classifier == typeOf<CharSequence?>().classifier) {
            readString(String)
        } else if (expectedType.classifier == typeOf<String?>().classifier) {
            readString(String)
        } else {
            throw IllegalStateException("cannot pop: $expectedType")
        }
        // A null from the no-value branch survives this cast because String? allows it.
        return value as String?
    }

}
