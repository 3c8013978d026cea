/*
 * Returns the value on top of the LuaStack as a non-null Int, picking the pop call with a when
 * chain over the fixed type Int. When the top is nil, the value is popped and null results. That
 * null then fails the trailing cast with a NullPointerException, so a nil is removed from the
 * stack and reported as an exception.
 */
package com.solvodor.core

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable
import kotlin.reflect.typeOf

object UncheckedIntegerPopper : () -> Int {
    override fun invoke(): Int = run {
        // The type is constant, so every call follows the same branch unless the top value is nil.
        val type = typeOf<Int>()

        when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            // The nil is popped before the exception arises, so the stack depth drops by one
            // whether or not the call succeeds.
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            // This is the branch used for non-nil values. For example, a 0 on top comes back as 0
            // from popInt.
            type == typeOf<Int?>() || type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> LuaStack.popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> LuaStack.popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // Fall back to matching the classifier alone
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as Int
    }
}
