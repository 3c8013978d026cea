/*
 * Pops one Int from LuaStack by testing a type fixed to Int against candidate types in order, then
 * casting the chosen branch's value to Int. The Unit test fails first. On a non-empty stack,
 * control falls past the Boolean test to the Int branch and popInteger. On an empty stack, the
 * null from the empty branch reaches the cast to non-null Int, and the cast throws.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

internal object IntPopper : () -> Int {

    override fun invoke(): Int {
        val type = typeOf<Int>()
        return when {
            type == typeOf<Unit>() -> Unit.also { LuaStack.popUnit(Unit) }
            // An empty stack gets popUnit called and yields null, and no typed pop runs.
            LuaStack.isEmpty() -> {
                LuaStack.popUnit(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> {
                LuaStack.popBoolean(Boolean)
            }
            // With the type fixed to Int, a non-empty stack reaches this branch, and the later
            // branches do not run.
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
                // A Long request reuses popInteger and widens the result, so a popped 7 becomes
                // 7L.
                LuaStack.popInteger(Int).toLong()
            }
            type.classifier == typeOf<CharSequence?>().classifier -> {
                LuaStack.popString(String)
            }
            type.classifier == typeOf<String?>().classifier -> {
                LuaStack.popString(String)
            }
            else -> error("cannot pop: $type")
        } as Int
    }
}
