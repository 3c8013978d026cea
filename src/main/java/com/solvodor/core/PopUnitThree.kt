/*
 * Pops a single Unit result off the shared LuaStack, choosing the pop call by comparing a fixed
 * KType against when branches in order. Each branch that returns makes one pop call, and a type
 * matching none of them throws IllegalStateException.
 */
package com.solvodor.core

import engine.LuaFunction
import engine.LuaStack
import engine.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Pops a Unit result. With the type fixed to Unit, the first branch always runs: one value is
 * popped with popUnit and Unit is returned.
 */
object PopUnitThree : () -> Unit {
    override fun invoke() {
        val type: KType = typeOf<Unit>()
        return when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }

            // This is never reached while the type is Unit, since the Unit branch above already
            // returns. It guards only the typed pops that follow.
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
            // A Long type would be served by popping through popInt and widening the result with
            // toLong.
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as Unit
    }
}
