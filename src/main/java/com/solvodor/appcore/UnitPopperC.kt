/*
 * Consumes one value through popUnit and returns Unit. The request is typeOf<Unit>(), so the first
 * branch matches at once and nothing after it is evaluated.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object UnitPopperC: () -> Unit {

    override fun invoke(): Unit {
        return typeOf<Unit>().let {
            when {
                // This branch matches first for a Unit request, so isNil() is never called. A nil
                // value is popped the same way as any other value.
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
                it.classifier == typeOf<Int?>().classifier -> popInt(Int)
                it.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
                it.classifier == typeOf<CharSequence?>().classifier -> popString(String)
                it.classifier == typeOf<String?>().classifier -> popString(String)
                else -> error("cannot pop: $it")
            }
        } as Unit
    }
}
