/*
 * Pops one value and returns it as a LuaTable that cannot be null. Control passes through the nil
 * check, then through the LuaTable branch that calls LuaTable.pop(), and ends with a cast to
 * LuaTable.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object LuaTableTypePopper: () -> LuaTable {

    override fun invoke(): LuaTable {

        return typeOf<LuaTable>().let {
            // When isNil() is true the when yields null, and the cast to non-null LuaTable below
            // then throws. Callers get an exception for a nil value, not a null.
            when {
                it == typeOf<Unit>() -> return@let popUnit(Unit)
                // a nil on the stack is discarded and read as null
                isNil() -> {
                    popUnit(Unit)
                    null
                }
                it == typeOf<Boolean?>() || it == typeOf<Boolean>() -> popBoolean(Boolean)
                it == typeOf<Int?>() || it == typeOf<Int>() -> popInt(Int)
                it == typeOf<Float?>() || it == typeOf<Float>() -> popFloat(Float)
                it == typeOf<String?>() || it == typeOf<String>() -> popString(String)
                // The non-null LuaTable request matches the second half of this test.
                it == typeOf<LuaTable?>() || it == typeOf<LuaTable>() -> LuaTable.pop()
                it == typeOf<LuaFunction?>() || it == typeOf<LuaFunction>() -> LuaFunction.pop()
                it.classifier == typeOf<Int?>().classifier -> popInt(Int)
                it.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
                it.classifier == typeOf<CharSequence?>().classifier -> popString(String)
                it.classifier == typeOf<String?>().classifier -> popString(String)
                else -> error("cannot pop: $it")
            }
        } as LuaTable
    }
}
