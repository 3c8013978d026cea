package com.solvodor.core

import engine.LuaFunction
import engine.LuaStack
import engine.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Reads a Unit result back from the Lua stack. The type is fixed to Unit, so the first branch
 * always matches: it pops one value with popUnit and returns Unit.
 */
object PopUnitOne : () -> Unit {
    override fun invoke() {
        val type: KType = typeOf<Unit>()
        // Branch order matters. Exact type matches come before classifier matches, and the
        // empty-stack check comes before any typed pop, so no typed pop runs on an empty stack.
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
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as Unit
    }
}
