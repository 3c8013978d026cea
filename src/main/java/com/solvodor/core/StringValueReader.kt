/*
 * Pops the top Lua stack value as a String behind a () -> String function object. With the type
 * fixed to String, the when expression fails the Unit test, checks for nil, then takes the String
 * branch, which calls popString. The object holds no state, so each call depends only on what is
 * currently on top of the stack.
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

object StringValueReader : () -> String {
    override fun invoke(): String {
        val type = typeOf<String>()
        // Pops the top stack value as the requested type; a nil value is popped and yields null.
        val value: Any? = when {
            type == typeOf<Unit>() -> Unit.also { it.nil() }
            // Because this comes before the type branches, a nil top never reaches popString.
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
        // After a nil top, value is null here, and the cast to non-null String throws instead of
        // returning text.
        return value as String
    }
}
