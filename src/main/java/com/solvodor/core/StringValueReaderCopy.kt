/*
 * Pops the top Lua stack value as a String through a () -> String function object that callers
 * invoke directly. The type is always String, so evaluation goes past the Unit check, through the
 * nil check, and on to popString. The object stores nothing between calls, so every call reads the
 * current top of the stack.
 */
package com.solvodor.core

import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaTable
import lua.isNil
import lua.nil
import lua.popBoolean
import lua.popFloat
import lua.popInteger
import lua.popString

object StringValueReaderCopy : () -> String {
    override fun invoke(): String {
        val type = typeOf<String>()
        // Pops the top stack value as the requested type; a nil value is popped and yields null.
        val value: Any? = when {
            type == typeOf<Unit>() -> Unit.also { it.nil() }
            // Tested ahead of the String branch, so a nil top is handled here and popString is
            // never called for it.
            isNil() -> {
                Unit.nil()
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> Boolean.popBoolean()
            type == typeOf<Int?>() || type == typeOf<Int>() -> Int.popInteger()
            type == typeOf<Float?>() || type == typeOf<Float>() -> Float.popFloat()
            type == typeOf<String?>() || type == typeOf<String>() -> String.popString()
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            type.classifier == typeOf<Int?>().classifier -> Int.popInteger()
            type.classifier == typeOf<Long?>().classifier -> Int.popInteger().toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> String.popString()
            type.classifier == typeOf<String?>().classifier -> String.popString()
            else -> throw IllegalStateException("cannot pop: $type")
        }
        // If the top was nil, value is null, and this cast to non-null String throws rather than
        // returning.
        return value as String
    }
}
