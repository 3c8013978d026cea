/*
 * Pops one value off the Lua stack and returns it as a nullable LuaTable, choosing the pop call by
 * comparing a fixed reified type against known types. The type is always LuaTable?, so the Unit
 * test fails and an empty stack yields null. Otherwise the first exact match is the LuaTable
 * branch, and LuaTable.pop() supplies the result.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

internal object LuaTableOptionalPopperB : () -> LuaTable? {

    override fun invoke(): LuaTable? {
        // typeOf keeps nullability, so LuaTable? and LuaTable are distinct types, which is why
        // each exact branch tests both forms.
        val type = typeOf<LuaTable?>()
        return when {
            type == typeOf<Unit>() -> Unit.also { LuaStack.popUnit(Unit) }
            // On an empty stack popUnit is called and null is returned, which this nullable result
            // allows.
            LuaStack.isEmpty() -> {
                LuaStack.popUnit(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> {
                LuaStack.popBoolean(Boolean)
            }
            type == typeOf<Int?>() || type == typeOf<Int>() -> {
                LuaStack.popInteger(Int)
            }
            type == typeOf<Float?>() || type == typeOf<Float>() -> {
                LuaStack.popFloat(Float)
            }
            type == typeOf<String?>() || type == typeOf<String>() -> {
                LuaStack.popString(String)
            }
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> {
                LuaTable.pop()
            }
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> {
                LuaFunction.pop()
            }

            // Fall back to comparing classifiers only
            type.classifier == typeOf<Int?>().classifier -> {
                LuaStack.popInteger(Int)
            }
            type.classifier == typeOf<Long?>().classifier -> {
                // A Long request reads an Int and widens it.
                LuaStack.popInteger(Int).toLong()
            }
            type.classifier == typeOf<CharSequence?>().classifier -> {
                LuaStack.popString(String)
            }
            type.classifier == typeOf<String?>().classifier -> {
                LuaStack.popString(String)
            }
            else -> error("cannot pop: $type")
        } as LuaTable?
    }
}
