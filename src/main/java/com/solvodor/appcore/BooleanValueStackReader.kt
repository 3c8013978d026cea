package com.solvodor.appcore

import kotlin.reflect.typeOf

// Reads a Boolean from the Lua stack, choosing the pop routine by the expected type.
object BooleanValueStackReader : () -> Boolean {
    /**
     * With an empty stack this pops nil and then throws a NullPointerException when null is
     * cast to Boolean.
     */
    override fun invoke(): Boolean {
        // This exact non-null type picks the popBoolean branch ahead of every classifier test.
        val type = typeOf<Boolean>()
        val value = when {
            type == typeOf<Unit>() -> {
                popNil(Unit)
                Unit
            }
            isStackEmpty() -> {
                popNil(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> Boolean.popBoolean()
            type == typeOf<Int?>() || type == typeOf<Int>() -> Int.popInt()
            type == typeOf<Float?>() || type == typeOf<Float>() -> Float.popFloat()
            type == typeOf<String?>() || type == typeOf<String>() -> String.popString()
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.popTable()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.popFunction()
            type.classifier == typeOf<Int?>().classifier -> Int.popInt()
            type.classifier == typeOf<Long?>().classifier -> Int.popInt().toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> String.popString()
            type.classifier == typeOf<String?>().classifier -> String.popString()
            else -> throw IllegalStateException("cannot pop: $type")
        }
        // Only the empty-stack null fails this cast; any popped Boolean passes through unchanged.
        return value as Boolean
    }
}
