/*
 * Pops the top Lua stack value as a CharSequence? by testing one fixed type, built from typeOf,
 * against a chain of pop helpers. The result of the chosen branch is cast to CharSequence?.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object CongratsCharSequenceValueCopy : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // CharSequence? equals none of the Unit, Boolean, Int, Float, String, LuaTable or
        // LuaFunction types. Those tests are skipped, and the nested classifier check decides.
        val type = typeOf<CharSequence?>()
        // Pops a value of the requested type off the stack; a null on top yields null
        return when {
            type == typeOf<Unit>() -> Unit.also { LuaStack.popUnit(it) }
            LuaStack.isTopNull() -> LuaStack.popUnit(Unit).let { null }
            type == typeOf<Boolean?>() ||
                type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            type == typeOf<Int?>() ||
                type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() ||
                type == typeOf<Float>() -> LuaStack.popFloat(Float)
            type == typeOf<String?>() ||
                type == typeOf<String>() -> LuaStack.popString(String)
            type == typeOf<LuaTable?>() ||
                type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() ||
                type == typeOf<LuaFunction>() -> LuaFunction.pop()
            else -> when {
                type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int)
                type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
                // The Int? and Long? classifier tests fail first for CharSequence?, so a non-null
                // top reaches this string pop.
                type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
                type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
                else -> {
                    error("cannot pop: " + type)
                }
            }
        } as CharSequence?
    }
}
