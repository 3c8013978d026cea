/*
 * Pops the top slot of the Lua stack as a String?, fitting wherever a () -> String? is needed.
 * Since the type is nullable, a nil top ends as null, which the final cast to String? lets
 * through. Any other top goes to the exact String branch and LuaStack.popString.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object StringNoCheckPopper : () -> String? {

    override fun invoke(): String? {
        val type = typeOf<String?>()
        val popped: Any? = if (type == typeOf<Unit>()) {
            val value = Unit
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
            // typeOf<String?>() equals the first operand here, so this is the branch taken for a
            // non-nil top.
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
        // A nil pop leaves null, which this nullable cast returns as is.
        return popped as String?
    }
}
