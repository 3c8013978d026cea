/*
 * Reads the next value with the shared reader functions and returns it as a Boolean, as a () ->
 * Boolean object. An if-else chain on a fixed expected type picks one reader. The no-value check
 * runs before any type match, so an absent value becomes null whatever the target.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next Lua value as a non-null Boolean.
object BooleanPopper3 : () -> Boolean {
    override fun invoke(): Boolean {
        val expectedType = typeOf<Boolean>()
        val value = if (expectedType == typeOf<Unit>()) {
            Unit.also { consume(it) }
        } else if (isNoValue()) {
            consume(Unit)
            null
        } else if (expectedType == typeOf<Boolean?>() || expectedType == typeOf<Boolean>()) {
            // With expectedType fixed at Boolean, this is the first branch reached once the Unit
            // and no-value checks fail, so readBoolean supplies the result.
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
        // A null from the no-value branch makes this cast to non-null Boolean throw instead of
        // returning.
        return value as Boolean
    }

}
