/*
 * Pops one value and returns it as a non-null Int, as a zero-argument function object. The type is
 * fixed at typeOf<Int>(), so only the nil check and the Int branch can decide the result.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

internal object BoxedIntegerPopperB: () -> Int {

    override fun invoke(): Int {

        return typeOf<Int>().let {
            // Branches are tried in order, so isNil() runs before any type test. A nil gives null
            // here, and the cast to non-null Int below then throws instead of returning.
            when {
                it == typeOf<Unit>() -> return@let popUnit(Unit)
                // a nil on the stack is discarded and read as null
                isNil() -> {
                    popUnit(Unit)
                    null
                }
                it == typeOf<Boolean?>() || it == typeOf<Boolean>() -> popBoolean(Boolean)
                // Both Int? and Int are accepted, so an Int request stops here and returns
                // popInt's value.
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
