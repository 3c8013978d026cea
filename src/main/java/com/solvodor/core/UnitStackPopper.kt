package com.solvodor.core

import kotlin.reflect.typeOf

/**
 * Pop for a Unit result. The type is fixed to Unit, so each call pops one value from LuaStack.
 */
internal object UnitStackPopper : () -> Unit {

    override fun invoke(): Unit {
        val type = typeOf<Unit>()
        return when {
            // This always matches, so one value is popped and Unit returned. No later branch runs.
            type == typeOf<Unit>() -> Unit.also { LuaStack.popUnit(Unit) }
            // Never reached here, because the Unit branch above always wins.
            LuaStack.isEmpty() -> {
                LuaStack.popUnit(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> {
                LuaStack.popBoolean(Boolean)
            }
            type == typeOf<Int?>() || type == typeOf<Int>() -> {
                LuaStack.popInteger(Int)
            }
            type == typeOf<Float?>() || type == typeOf<Float>() -> {
                LuaStack.popFloat(Float)
            }
            type == typeOf<String?>() || type == typeOf<String>() -> {
                LuaStack.popString(String)
            }
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> {
                LuaTable.pop()
            }
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> {
                LuaFunction.pop()
            }

            // Fall back to comparing classifiers only
            type.classifier == typeOf<Int?>().classifier -> {
                LuaStack.popInteger(Int)
            }
            type.classifier == typeOf<Long?>().classifier -> {
                LuaStack.popInteger(Int).toLong()
            }
            type.classifier == typeOf<CharSequence?>().classifier -> {
                LuaStack.popString(String)
            }
            type.classifier == typeOf<String?>().classifier -> {
                LuaStack.popString(String)
            }
            else -> error("cannot pop: $type")
        } as Unit
    }
}
