/*
 * Pops one value and returns it as a Boolean. It compares a fixed KType against a chain of
 * candidate types to pick the pop call. Exact type matches are tried before classifier matches, so
 * nullable and non-null forms are caught first, and only other shapes of the same class fall
 * through to the later branches.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object PopBoolean : () -> Boolean {
    override fun invoke(): Boolean {
        // The type is fixed to non-null Boolean, so the Unit test fails and, once the nil check
        // passes, the Boolean branch is the one taken.
        val type = typeOf<Boolean>()
        var result: Any? = null
        if (type == typeOf<Unit>()) {
            result = Unit
            popNil(Unit)
        } else if (isNone()) {
            // a nil value is discarded and read as null
            popNil(Unit)
        } else if (type == typeOf<Boolean?>() || type == typeOf<Boolean>()) {
            // popBoolean is passed the Boolean companion object, and the value it returns is cast
            // to Boolean on return.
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
            result = popLuaString(String)
        } else if (type.classifier == typeOf<String?>().classifier) {
            result = popLuaString(String)
        } else
            throw IllegalStateException("cannot pop: $type")
        return result as Boolean
    }
}
