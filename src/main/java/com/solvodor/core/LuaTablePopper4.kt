/*
 * Pops one value off the Lua stack as a non-null LuaTable, picking the pop call from a chain of
 * type tests on the fixed type LuaTable. A nil on top is popped as Unit and gives null. Otherwise
 * the LuaTable branch calls LuaTable.pop(). The final cast turns whatever was popped into the
 * result.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object LuaTablePopper4 : () -> LuaTable {

    override fun invoke(): LuaTable {
        val type = typeOf<LuaTable>()
        // The Unit test comes first, so a Unit request pops the top slot without looking at what
        // it holds.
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
        // Casting null to the non-null LuaTable throws, and so does casting any popped value that
        // is not a LuaTable. This means the nil branch ends in an exception rather than a null
        // result.
        return popped as LuaTable
    }
}
