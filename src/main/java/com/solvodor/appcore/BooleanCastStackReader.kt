package com.solvodor.appcore

import kotlin.reflect.typeOf

// Reads a Boolean from the Lua stack, choosing the pop routine by the expected type.
object BooleanCastStackReader : () -> Boolean {
    /**
     * An empty stack pops nil and then throws a NullPointerException when null is cast to the
     * non-null Boolean.
     */
    override fun invoke(): Boolean {
        // This exact type picks the popBoolean branch; none of the other branches can match.
        val type = typeOf<Boolean>()
        return when {
            type == typeOf<Unit>() -> {
                popNil(Unit)
                Unit
            }
            // The nil is popped even when the cast after this branch throws.
            isStackEmpty() -> {
                popNil(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> {
                Boolean.popBoolean()
            }
            type == typeOf<Int?>() || type == typeOf<Int>() -> {
                Int.popInt()
            }
            type == typeOf<Float?>() || type == typeOf<Float>() -> {
                Float.popFloat()
            }
            type == typeOf<String?>() || type == typeOf<String>() -> {
                String.popString()
            }
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> {
                LuaTable.popTable()
            }
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> {
                LuaFunction.popFunction()
            }
            type.classifier == typeOf<Int?>().classifier -> {
                Int.popInt()
            }
            type.classifier == typeOf<Long?>().classifier -> {
                Int.popInt().toLong()
            }
            type.classifier == typeOf<CharSequence?>().classifier -> {
                String.popString()
            }
            type.classifier == typeOf<String?>().classifier -> {
                String.popString()
            }
            else -> {
                // Not reachable for Boolean; a type with an unlisted classifier ends here and is
                // named in the message.
                throw IllegalStateException("cannot pop: " + type)
            }
        } as Boolean
    }
}
