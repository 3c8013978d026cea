/*
 * Discards the top Lua stack value through a type-dispatch table with the requested type fixed to
 * Unit, returning Unit.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

/** Discards the top of the Lua stack and returns [Unit]. */
object UnitPopperB : () -> Unit {
    override fun invoke(): Unit {
        val type = typeOf<Unit>()
        val value: Any? = when {
            // Checked ahead of the nil test, so any top value, nil included, is handed to
            // Unit.pop() without its Lua type being read.
            type == typeOf<Unit>() -> {
                Unit.pop()
                Unit
            }

            isNil() -> {
                Unit.pop()
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> Boolean.pop()

            type == typeOf<Int?>() || type == typeOf<Int>() -> Int.pop()

            type == typeOf<Float?>() || type == typeOf<Float>() -> Float.pop()

            type == typeOf<String?>() || type == typeOf<String>() -> String.pop()

            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()

            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()

            type.classifier == typeOf<Int?>().classifier -> Int.pop()

            type.classifier == typeOf<Long?>().classifier -> Int.pop().toLong()

            type.classifier == typeOf<CharSequence?>().classifier -> String.pop()

            type.classifier == typeOf<String?>().classifier -> String.pop()

            else -> throw IllegalStateException("cannot pop: $type")
        }
        // This cast cannot fail: for this fixed type the first branch always runs and yields Unit,
        // so no later branch is reached.
        return value as Unit
    }
}
