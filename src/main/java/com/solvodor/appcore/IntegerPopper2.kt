/*
 * Pops the next value as a non-null Int through the shared reader functions and exposes it as a ()
 * -> Int object. A chain of comparisons on a fixed expected type selects one reader. The no-value
 * check precedes all type matches, so an absent value is handled before the type is looked at.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next Lua value as a non-null Int.
object IntegerPopper2 : () -> Int {
    override fun invoke(): Int {
        val expectedType = typeOf<Int>()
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
            // Long targets reuse readInt and widen the result with toLong, so no separate Long
            // reader is called.
            readInt(Int).toLong()
        } else if (expectedType.classifier == typeOf<CharSequence?>().classifier) {
            readString(String)
        } else if (expectedType.classifier == typeOf<String?>().classifier) {
            readString(String)
        } else {
            throw IllegalStateException("cannot pop: $expectedType")
        }
        // Non-null target: when the no-value branch left null in value, this cast throws.
        return value as Int
    }

}
