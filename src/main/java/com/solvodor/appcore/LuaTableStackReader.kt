package com.solvodor.appcore

import kotlin.reflect.typeOf

// Reads a LuaTable from the Lua stack, choosing the pop routine by the expected type.
object LuaTableStackReader : () -> LuaTable {
    /**
     * With an empty stack this pops nil and then throws a NullPointerException, because null
     * cannot be cast to the non-null LuaTable.
     */
    override fun invoke(): LuaTable {
        // This exact type matches the LuaTable branch, so the Int, Long and string fallbacks below
        // are never reached.
        val type = typeOf<LuaTable>()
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
        // The pop result is cast as it comes; only the empty-stack null fails here.
        return value as LuaTable
    }
}
