/*
 * Pops one value and returns it as a non-null String, as a zero-argument function. The when runs
 * the nil check first and then the String branch, and the result is cast to String.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object StringPopperB: () -> String {

    override fun invoke(): String {

        return typeOf<String>().let {
            // The requested type is fixed at String, so this Unit test never matches here.
            // Evaluation moves on to isNil().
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
                // This test matches for String. A nil value has already left through the branch
                // above, where the cast below turns its null into an exception.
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
