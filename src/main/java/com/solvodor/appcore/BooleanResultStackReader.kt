package com.solvodor.appcore

import kotlin.reflect.typeOf

// Reads a Boolean from the Lua stack, choosing the pop routine by the expected type.
object BooleanResultStackReader : () -> Boolean {
    /**
     * With an empty stack a nil is popped and the cast of null to Boolean then throws a
     * NullPointerException, so emptiness is never read as false.
     */
    override fun invoke(): Boolean {
        // This exact non-null type matches the Boolean branch first, so the classifier tests are
        // never tried.
        val type = typeOf<Boolean>()
        return when {
            type == typeOf<Unit>() -> {
                popNil(Unit)
                Unit
            }
            // The nil is popped before the null is returned, so it is consumed even though the
            // cast that follows throws.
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
                // The type here is always Boolean, which the Boolean branch matches, so this line
                // is not reached.
                throw IllegalStateException("cannot pop: " + type)
            }
        } as Boolean
    }
}
