/*
 * Pops one value as a nullable LuaTable, choosing the call from the fixed type
 * typeOf<LuaTable?>(). The Unit test fails, so isNone decides first. When it is true, popNil runs
 * and null is returned without touching LuaTable.factory. Otherwise the Boolean, Int, Float and
 * String comparisons fail. The exact nullable LuaTable comparison then matches, and
 * LuaTable.factory.pop() supplies the table.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

/**
 * Implements () -> LuaTable?, so null is a legal result as well as a table.
 */
internal object UserdataPopper2 : () -> LuaTable? {
    override fun invoke(): LuaTable? {
        // The nullable form is used, and the LuaTable branch tests both LuaTable? and LuaTable, so
        // this type matches on its first half.
        val t = typeOf<LuaTable?>()
        if (t == typeOf<Unit>()) {
            val v = Unit
            popNil(v)
            return v as LuaTable?
        } else if (isNone()) {
            popNil(Unit)
            // The LuaTable? return type allows null here, so the absent case never calls
            // LuaTable.factory.pop().
            return null
        } else if (t == typeOf<Boolean?>() || t == typeOf<Boolean>()) {
            return popBoolean(Boolean.Companion) as LuaTable?
        } else if (t == typeOf<Int?>() || t == typeOf<Int>()) {
            return popInt(Int.Companion) as LuaTable?
        } else if (t == typeOf<Float?>() || t == typeOf<Float>()) {
            return popFloat(Float.Companion) as LuaTable?
        } else if (t == typeOf<String?>() || t == typeOf<String>()) {
            return popString(String.Companion) as LuaTable?
        } else if (t == typeOf<LuaTable?>() || t == typeOf<LuaTable>()) {
            // The table is popped from the stack, so the stack height drops by one.
            return LuaTable.factory.pop()
        } else if (t == typeOf<LuaFunction?>() || t == typeOf<LuaFunction>()) {
            return LuaFunction.factory.pop() as LuaTable?
        } else if (t.classifier == typeOf<Int?>().classifier) {
            return popInt(Int.Companion) as LuaTable?
        } else if (t.classifier == typeOf<Long?>().classifier) {
            return popInt(Int.Companion).toLong() as LuaTable?
        } else if (t.classifier == typeOf<CharSequence?>().classifier) {
            return popString(String.Companion) as LuaTable?
        } else if (t.classifier == typeOf<String?>().classifier) {
            return popString(String.Companion) as LuaTable?
        } else {
            throw IllegalStateException("cannot pop: " + t)
        }
    }
}
