/*
 * Pops the next value as a non-null Int via the shared reader functions, as a () -> Int object.
 * The fixed expected type goes through an if-else chain where Unit and the no-value case come
 * first, then exact type matches, then classifier matches. Anything left throws
 * IllegalStateException.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next Lua value as a non-null Int.
object IntPopper3 : () -> Int {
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
            // For expectedType Int this is the first branch that matches after the Unit, no-value
            // and Boolean checks, so readInt gives the value.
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
        // An absent value reaches here as null, and the cast to non-null Int then throws.
        return value as Int
    }

}
