/*
 * Pops the top LuaStack value and returns it as a Long, or null for nil. The when chain runs over
 * the fixed type Long?, which no exact-type branch matches. The value is therefore read through
 * the classifier fallback: it is popped as an Int and then widened. A nil is popped and returned
 * as null, which the nullable cast accepts.
 */
package com.solvodor.core

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable
import kotlin.reflect.typeOf

object LongPopper : () -> Long? {
    override fun invoke(): Long? = run {
        // This is nullable, so the cast at the end lets the null from the nil branch through.
        val type = typeOf<Long?>()

        when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            // An Int? or Int comparison is false for Long?, so this branch is skipped.
            type == typeOf<Int?>() || type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> LuaStack.popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> LuaStack.popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // Fall back to matching the classifier alone
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int)
            // The Long classifier matches here, so the value goes through popInt and then toLong.
            // For example, 42 is popped as the Int 42 and returned as 42L, and only the Int range
            // can come through.
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as Long?
    }
}
