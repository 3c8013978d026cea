/*
 * Reads the next value with the shared reader functions and returns it as a nullable Int through a
 * () -> Int? object. An if-else chain on a fixed expected type chooses the reader, testing Unit,
 * then the no-value case, then exact types, then classifiers.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next Lua value as a nullable Int.
object BoxedIntegerPopper : () -> Int? {
    override fun invoke(): Int? {
        // KType equality counts nullability, so Int? matches only the first operand of the Int
        // check below, and each exact check lists both forms.
        val expectedType = typeOf<Int?>()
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
        // A null from the no-value branch passes this cast untouched because the target is
        // nullable.
        return value as Int?
    }

}
