/*
 * Pops one String from LuaStack by testing a type fixed to String against candidate types in order
 * and casting the result to String. The Unit test fails. A non-empty stack then passes the failing
 * Boolean, Int and Float tests and reaches popString. On an empty stack, the null from the empty
 * branch meets the cast to non-null String, which throws.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

internal object StringPopper4 : () -> String {

    override fun invoke(): String {
        val type = typeOf<String>()
        return when {
            type == typeOf<Unit>() -> Unit.also { LuaStack.popUnit(Unit) }
            // An empty stack gets popUnit called and yields null instead of a typed pop.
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
                // Any non-empty stack reaches this branch, because the String type fails the
                // Boolean, Int and Float tests above.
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
                LuaStack.popInteger(Int).toLong()
            }
            // CharSequence requests share popString with String requests, so a CharSequence
            // request receives a String.
            type.classifier == typeOf<CharSequence?>().classifier -> {
                LuaStack.popString(String)
            }
            type.classifier == typeOf<String?>().classifier -> {
                LuaStack.popString(String)
            }
            else -> error("cannot pop: $type")
        } as String
    }
}
