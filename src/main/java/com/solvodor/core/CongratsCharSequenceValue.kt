/*
 * Reads one value off the Lua stack as a CharSequence? by matching a fixed requested type against
 * LuaStack's pop helpers in order. The popped value is cast to CharSequence? on return.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object CongratsCharSequenceValue : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // The requested type is fixed at CharSequence?, so none of the exact equality tests below
        // match and control falls through to the classifier tests.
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
                // CharSequence? has the same classifier as CharSequence, so this branch is taken
                // whenever the top is not null. The value is popped through the string helper.
                type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
                type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
                else -> {
                    error("cannot pop: " + type)
                }
            }
        } as CharSequence?
    }
}
