/*
 * Reads one value as a non-null String. The fixed request typeOf<String>() sends a non-nil value
 * to popString. A nil value makes the cast at the end throw, so it never comes back as null.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object StringNullCheckPopper: () -> String {

    override fun invoke(): String {
        return typeOf<String>().let {
            // The Unit test fails for String, so isNil() always runs next for this object. On nil
            // the value is consumed and the when yields null.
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
                // The String request matches the second half of this test and returns popString's
                // value.
                it == typeOf<String?>() || it == typeOf<String>() -> popString(String)
                it == typeOf<LuaTable?>() || it == typeOf<LuaTable>() -> LuaTable.pop()
                it == typeOf<LuaFunction?>() || it == typeOf<LuaFunction>() -> LuaFunction.pop()
                it.classifier == typeOf<Int?>().classifier -> popInt(Int)
                it.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
                it.classifier == typeOf<CharSequence?>().classifier -> popString(String)
                it.classifier == typeOf<String?>().classifier -> popString(String)
                else -> error("cannot pop: $it")
            }
        } as String
    }
}
