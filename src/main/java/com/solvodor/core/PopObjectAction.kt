/*
 * Pops a Lua table reference, or null, using a when ladder that dispatches on a KType fixed to
 * LuaTable?. The Unit test fails, then an empty stack yields null, otherwise the Boolean, Int,
 * Float and String tests fail and the LuaTable branch takes its value from LuaTable.pop(). Because
 * the declared result is nullable, the final cast accepts the null from the empty-stack path.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

object PopObjectAction : () -> LuaTable? {
    override fun invoke(): LuaTable? {
        // Nullability is part of KType equality, so only the LuaTable? side of the exact LuaTable
        // check matches.
        val type = typeOf<LuaTable?>()
        val result: Any? = when {
            type == typeOf<Unit>() -> {
                LuaStack.popNil(Unit)
                Unit
            }
            // On an empty stack popNil is called and null returned, so nothing is pushed on this
            // path.
            LuaStack.isEmpty() -> {
                LuaStack.popNil(Unit)
                null
            }
            type == typeOf<Boolean?>()
                    || type == typeOf<Boolean>() -> {
                LuaStack.pop(Boolean)
            }
            type == typeOf<Int?>()
                    || type == typeOf<Int>() -> {
                LuaStack.pop(Int)
            }
            type == typeOf<Float?>()
                    || type == typeOf<Float>() -> {
                LuaStack.pop(Float)
            }
            type == typeOf<String?>()
                    || type == typeOf<String>() -> {
                LuaStack.pop(String)
            }
            type == typeOf<LuaTable?>()
                    || type == typeOf<LuaTable>() -> {
                LuaTable.pop()
            }
            type == typeOf<LuaFunction?>()
                    || type == typeOf<LuaFunction>() -> {
                LuaFunction.pop()
            }
            // Fall back to comparing classifiers only
            type.classifier == typeOf<Int?>().classifier -> {
                LuaStack.pop(Int)
            }
            type.classifier == typeOf<Long?>().classifier -> {
                LuaStack.pop(Int).toLong()
            }
            type.classifier == typeOf<CharSequence?>().classifier -> {
                LuaStack.pop(String)
            }
            type.classifier == typeOf<String?>().classifier -> {
                LuaStack.pop(String)
            }
            else -> {
                error("cannot pop: $type")
            }
        }
        // Casting to LuaTable? rather than LuaTable lets a null result through unchanged.
        return result as LuaTable?
    }
}
