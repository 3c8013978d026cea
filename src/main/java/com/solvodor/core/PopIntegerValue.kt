/*
 * Reads one Int from the shared LuaStack by testing a fixed KType against when branches from top
 * to bottom and calling the one LuaStack pop that matches. Every branch except the final throw
 * makes exactly one pop call.
 */
package com.solvodor.core

import engine.LuaFunction
import engine.LuaStack
import engine.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Pops an Int result. Because the type is Int, the exact Int branch runs. On an empty stack it
 * calls popUnit and yields null, and the cast to Int then throws.
 */
object PopIntegerValue : () -> Int {
    override fun invoke(): Int {
        // For Int, evaluation passes the Unit, empty-stack and Boolean tests and stops at the
        // exact Int test, which calls popInt.
        val type: KType = typeOf<Int>()
        return when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }

            LuaStack.isEmpty() -> {
                LuaStack.popUnit(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> LuaStack.popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> LuaStack.popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.popper.invoke()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.popper.invoke()
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int).toInt()
            // A Long is produced by popping through popInt and widening that result with toLong.
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as Int
    }
}
