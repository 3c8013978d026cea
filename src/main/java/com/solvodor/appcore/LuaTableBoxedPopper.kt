/*
 * Pops one value as a nullable LuaTable. The requested type is LuaTable?, so a nil value is
 * consumed and comes back as null, and anything else is read through LuaTable.pop().
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object LuaTableBoxedPopper: () -> LuaTable? {

    override fun invoke(): LuaTable? {

        return typeOf<LuaTable?>().let {
            // Because the cast below targets LuaTable?, the null from the nil branch passes the
            // cast and reaches the caller unchanged.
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
                // A LuaTable? request matches the first half of this test, so LuaTable.pop()
                // supplies the value.
                it == typeOf<LuaTable?>() || it == typeOf<LuaTable>() -> LuaTable.pop()
                it == typeOf<LuaFunction?>() || it == typeOf<LuaFunction>() -> LuaFunction.pop()
                it.classifier == typeOf<Int?>().classifier -> popInt(Int)
                it.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
                it.classifier == typeOf<CharSequence?>().classifier -> popString(String)
                it.classifier == typeOf<String?>().classifier -> popString(String)
                else -> error("cannot pop: $it")
            }
        } as LuaTable?
    }
}
