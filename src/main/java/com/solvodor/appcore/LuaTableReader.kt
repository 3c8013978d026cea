/*
 * Reads one LuaTable by passing typeOf<LuaTable>() into let, dispatching on it as it, and casting
 * the result to LuaTable. The Unit branch leaves let early with popUnit(Unit); otherwise isNil()
 * is tested before any typed branch, so a nil goes to popUnit(Unit). For LuaTable the exact test
 * selects LuaTable.pop().
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object LuaTableReader: () -> LuaTable {
    override fun invoke(): LuaTable {

        return typeOf<LuaTable>().let {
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
                it == typeOf<LuaTable?>() || it == typeOf<LuaTable>() -> LuaTable.pop()
                it == typeOf<LuaFunction?>() || it == typeOf<LuaFunction>() -> LuaFunction.pop()
                // Classifier tests run only after every exact-type test fails; past them, error
                // throws an IllegalStateException that names the type.
                it.classifier == typeOf<Int?>().classifier -> popInt(Int)
                it.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
                it.classifier == typeOf<CharSequence?>().classifier -> popString(String)
                it.classifier == typeOf<String?>().classifier -> popString(String)
                else -> error("cannot pop: $it")
            }
        } as LuaTable
    }
}
