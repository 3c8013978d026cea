/*
 * Pops a String on each call. The fixed type String is compared, branch by branch, against
 * candidate types, and the first branch that holds does the popping. Only isNone() is decided at
 * run time, and everything else follows from the type.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next value, dispatching on the requested type.
object StringTypePopper : () -> String {

    /**
     * When isNone() returns true, popNil(Unit) is called and the branch yields null. Otherwise the
     * flow falls through the failing Boolean, Int and Float tests to popString(String).
     */
    override fun invoke(): String = when {
        typeOf<String>() == typeOf<Unit>() -> {
            val v = Unit
            popNil(v)
            v
        }
        isNone() -> {
            popNil(Unit)
            null
        }
        typeOf<String>() == typeOf<Boolean?>() ||
                typeOf<String>() == typeOf<Boolean>() -> popBoolean(Boolean)
        typeOf<String>() == typeOf<Int?>() ||
                typeOf<String>() == typeOf<Int>() -> popInt(Int)
        typeOf<String>() == typeOf<Float?>() ||
                typeOf<String>() == typeOf<Float>() -> popFloat(Float)
        // This test matches on its second half, since String and String? are unequal KTypes.
        typeOf<String>() == typeOf<String?>() ||
                typeOf<String>() == typeOf<String>() -> popString(String)
        typeOf<String>() == typeOf<LuaTable?>() ||
                typeOf<String>() == typeOf<LuaTable>() -> LuaTable.pop()
        typeOf<String>() == typeOf<LuaFunction?>() ||
                typeOf<String>() == typeOf<LuaFunction>()
        -> LuaFunction.pop()
        typeOf<String>().classifier == typeOf<Int?>().classifier -> popInt(Int)
        typeOf<String>().classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
        typeOf<String>().classifier == typeOf<CharSequence?>().classifier -> popString(String)
        typeOf<String>().classifier == typeOf<String?>().classifier -> popString(String)
        else -> error("cannot pop: ${typeOf<String>()}")
    } as String
}
