/*
 * Reads the next value off the script stack as an Int. It picks the pop call by comparing the
 * fixed type Int against each supported type in turn, and the first match wins. The result is cast
 * to Int.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next value, dispatching on the requested type.
object IntPopperD : () -> Int {

    override fun invoke(): Int = when {
        // Int never equals Unit, so this branch is not taken.
        typeOf<Int>() == typeOf<Unit>() -> {
            val v = Unit
            popNil(v)
            v
        }
        // The absence check comes before any type match, so an absent value is consumed whatever
        // type is asked for.
        isNone() -> {
            popNil(Unit)
            null
        }
        typeOf<Int>() == typeOf<Boolean?>() ||
                typeOf<Int>() == typeOf<Boolean>() -> popBoolean(Boolean)
        // With the type fixed to Int, this is the first type branch that matches, so a present
        // value is always read through popInt.
        typeOf<Int>() == typeOf<Int?>() ||
                typeOf<Int>() == typeOf<Int>() -> popInt(Int)
        typeOf<Int>() == typeOf<Float?>() ||
                typeOf<Int>() == typeOf<Float>() -> popFloat(Float)
        typeOf<Int>() == typeOf<String?>() ||
                typeOf<Int>() == typeOf<String>() -> popString(String)
        typeOf<Int>() == typeOf<LuaTable?>() ||
                typeOf<Int>() == typeOf<LuaTable>() -> LuaTable.pop()
        typeOf<Int>() == typeOf<LuaFunction?>() ||
                typeOf<Int>() == typeOf<LuaFunction>()
        -> LuaFunction.pop()
        typeOf<Int>().classifier == typeOf<Int?>().classifier -> popInt(Int)
        typeOf<Int>().classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
        typeOf<Int>().classifier == typeOf<CharSequence?>().classifier -> popString(String)
        typeOf<Int>().classifier == typeOf<String?>().classifier -> popString(String)
        else -> error("cannot pop: ${typeOf<Int>()}")
    } as Int
}
