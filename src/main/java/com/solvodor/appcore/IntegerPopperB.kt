/*
 * Reads the next value as a non-null Int through invoke(). The type it checks against is always
 * Int, so the result comes from either the nil branch or the popInt branch.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object IntegerPopperB: () -> Int {

    override fun invoke(): Int {

        return typeOf<Int>().let {
            // Only a Unit request skips the nil check. Any other request reaches isNil() first, so
            // a nil value is consumed whatever type was asked for.
            when {
                it == typeOf<Unit>() -> return@let popUnit(Unit)
                // a nil on the stack is discarded and read as null
                isNil() -> {
                    popUnit(Unit)
                    null
                }
                it == typeOf<Boolean?>() || it == typeOf<Boolean>() -> popBoolean(Boolean)
                // This is the first type test that matches Int, so the branches after it are not
                // consulted for this object.
                it == typeOf<Int?>() || it == typeOf<Int>() -> popInt(Int)
                it == typeOf<Float?>() || it == typeOf<Float>() -> popFloat(Float)
                it == typeOf<String?>() || it == typeOf<String>() -> popString(String)
                it == typeOf<LuaTable?>() || it == typeOf<LuaTable>() -> LuaTable.pop()
                it == typeOf<LuaFunction?>() || it == typeOf<LuaFunction>() -> LuaFunction.pop()
                it.classifier == typeOf<Int?>().classifier -> popInt(Int)
                it.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
                it.classifier == typeOf<CharSequence?>().classifier -> popString(String)
                it.classifier == typeOf<String?>().classifier -> popString(String)
                else -> error("cannot pop: $it")
            }
        } as Int
    }
}
