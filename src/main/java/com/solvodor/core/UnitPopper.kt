/*
 * Discards the top slot of the Lua stack, implementing () -> Unit. Because the type is fixed by
 * typeOf<Unit>() and the Unit test comes first, every call goes through popUnit and the nil and
 * typed branches after it are not entered.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object UnitPopper : () -> Unit {

    override fun invoke() {
        val type = typeOf<Unit>()
        // The Unit check precedes the nil check, so a nil top and a non-nil top are removed the
        // same way.
        val popped: Any? = if (type == typeOf<Unit>()) {
            val value = Unit
            // The branch yields Unit itself, not anything returned by popUnit.
            LuaStack.popUnit(value)
            value
        }
        else if (LuaStack.isNil()) {
            LuaStack.popUnit(Unit)
            null
        }
        else if (type == typeOf<Boolean?>() || type == typeOf<Boolean>()) {
            LuaStack.popBoolean(Boolean.Companion)
        }
        else if (type == typeOf<Int?>() || type == typeOf<Int>()) {
            LuaStack.popInt(Int.Companion)
        }
        else if (type == typeOf<Float?>() || type == typeOf<Float>()) {
            LuaStack.popFloat(Float.Companion)
        }
        else if (type == typeOf<String?>() || type == typeOf<String>()) {
            LuaStack.popString(String.Companion)
        }
        else if (type == typeOf<LuaTable?>() || type == typeOf<LuaTable>()) {
            LuaTable.pop()
        }
        else if (type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>()) {
            LuaFunction.pop()
        }
        else if (type.classifier == typeOf<Int?>().classifier) {
            val value = LuaStack.popInt(Int.Companion)
            value
        }
        else if (type.classifier == typeOf<Long?>().classifier) {
            val value = LuaStack.popInt(Int.Companion)
            value.toLong()
        }
        else if (type.classifier == typeOf<CharSequence?>().classifier) {
            val value = LuaStack.popString(String.Companion)
            value
        }
        else if (type.classifier == typeOf<String?>().classifier) {
            val value = LuaStack.popString(String.Companion)
            value
        }
        else error("cannot pop: $type")
        // The cast only confirms the Unit value; nothing beyond Unit reaches the caller.
        popped as Unit
    }
}
