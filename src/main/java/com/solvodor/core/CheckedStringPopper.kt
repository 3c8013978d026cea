package com.solvodor.core

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable
import kotlin.reflect.typeOf

/**
 * Pops the value on top of the [LuaStack] as a non-null [String]. A nil value is popped and then makes the
 * cast fail with a [NullPointerException].
 */
object CheckedStringPopper : () -> String {
    /**
     * Pops the value on top of the [LuaStack] as a non-null [String].
     * @return the [String] value popped from the LuaStack
     */
    override fun invoke(): String = run {
        // The fixed type picks the branch below; the value on the stack does not.
        val type = typeOf<String>()

        when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            // This must stay ahead of the typed branches. Otherwise a nil would reach popString
            // instead of being consumed as nil.
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> LuaStack.popFloat(Float)
            // This branch is taken for every non-nil value. Each call removes exactly one stack
            // slot.
            type == typeOf<String?>() || type == typeOf<String>() -> LuaStack.popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // Fall back to matching the classifier alone
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as String
    }
}
