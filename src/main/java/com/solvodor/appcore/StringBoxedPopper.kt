/*
 * Pops one value as a nullable String. A nil value is consumed and returned as null. Any other
 * value goes through popString, because the fixed request String? matches the String branch.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object StringBoxedPopper: () -> String? {

    override fun invoke(): String? {

        return typeOf<String?>().let {
            // Order matters: isNil() is checked before the String test, so a nil is never passed
            // to popString.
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
                // The String? half of this test matches, so popString's value is returned, then
                // cast to String? below.
                it == typeOf<String?>() || it == typeOf<String>() -> popString(String)
                it == typeOf<LuaTable?>() || it == typeOf<LuaTable>() -> LuaTable.pop()
                it == typeOf<LuaFunction?>() || it == typeOf<LuaFunction>() -> LuaFunction.pop()
                it.classifier == typeOf<Int?>().classifier -> popInt(Int)
                it.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
                it.classifier == typeOf<CharSequence?>().classifier -> popString(String)
                it.classifier == typeOf<String?>().classifier -> popString(String)
                else -> error("cannot pop: $it")
            }
        } as String?
    }
}
