/*
 * Produces one Boolean per call by checking the fixed type Boolean against a chain of branches and
 * popping through the first branch that holds. Since typeOf<Boolean>() never changes, every type
 * comparison has the same outcome on each call, and only isNone() is decided at run time.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next value, dispatching on the requested type.
object BooleanPopper : () -> Boolean {

    /**
     * Branch order decides the result. The Unit test is false, so isNone() is checked first on
     * every call. When it is false, the Boolean branch is the first to hold, and the later
     * branches are never reached.
     */
    override fun invoke(): Boolean = when {
        typeOf<Boolean>() == typeOf<Unit>() -> {
            val v = Unit
            popNil(v)
            v
        }
        isNone() -> {
            popNil(Unit)
            null
        }
        // Only the second half of this test holds. KType equality includes nullability, so
        // typeOf<Boolean>() is not equal to typeOf<Boolean?>().
        typeOf<Boolean>() == typeOf<Boolean?>() ||
                typeOf<Boolean>() == typeOf<Boolean>() -> popBoolean(Boolean)
        typeOf<Boolean>() == typeOf<Int?>() ||
                typeOf<Boolean>() == typeOf<Int>() -> popInt(Int)
        typeOf<Boolean>() == typeOf<Float?>() ||
                typeOf<Boolean>() == typeOf<Float>() -> popFloat(Float)
        typeOf<Boolean>() == typeOf<String?>() ||
                typeOf<Boolean>() == typeOf<String>() -> popString(String)
        typeOf<Boolean>() == typeOf<LuaTable?>() ||
                typeOf<Boolean>() == typeOf<LuaTable>() -> LuaTable.pop()
        typeOf<Boolean>() == typeOf<LuaFunction?>() ||
                typeOf<Boolean>() == typeOf<LuaFunction>()
        -> LuaFunction.pop()
        typeOf<Boolean>().classifier == typeOf<Int?>().classifier -> popInt(Int)
        typeOf<Boolean>().classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
        typeOf<Boolean>().classifier == typeOf<CharSequence?>().classifier -> popString(String)
        typeOf<Boolean>().classifier == typeOf<String?>().classifier -> popString(String)
        else -> error("cannot pop: ${typeOf<Boolean>()}")
    } as Boolean
}
