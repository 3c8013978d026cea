package com.solvodor.appcore

import kotlin.reflect.typeOf

// Reads a Boolean from the Lua stack, choosing the pop routine by the expected type.
object BooleanStackReader : () -> Boolean {
    /**
     * With an empty stack this pops nil and then throws a NullPointerException, because null is
     * cast to the non-null Boolean.
     */
    override fun invoke(): Boolean {
        // This is the exact non-null Boolean type, so the Boolean branch matches before any
        // classifier test is reached.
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
        // A null from the empty-stack branch fails here, so an empty stack is never read as false.
        return value as Boolean
    }
}
