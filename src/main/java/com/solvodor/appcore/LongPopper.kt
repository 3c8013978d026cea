/*
 * Produces one nullable Long per call by running the fixed type Long? through a when chain of type
 * tests and popping via the first test that holds. None of the exact-type branches names Long, so
 * a value is reached only through the classifier fallbacks near the end.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next value, dispatching on the requested type.
object LongPopper : () -> Long? {

    /**
     * Trace with Long?: after isNone(), the Unit, Boolean, Int, Float, String, LuaTable and
     * LuaFunction tests all fail, and the classifier checks begin.
     */
    override fun invoke(): Long? = when {
        typeOf<Long?>() == typeOf<Unit>() -> {
            val v = Unit
            popNil(v)
            v
        }
        isNone() -> {
            popNil(Unit)
            null
        }
        typeOf<Long?>() == typeOf<Boolean?>() ||
                typeOf<Long?>() == typeOf<Boolean>() -> popBoolean(Boolean)
        typeOf<Long?>() == typeOf<Int?>() ||
                typeOf<Long?>() == typeOf<Int>() -> popInt(Int)
        typeOf<Long?>() == typeOf<Float?>() ||
                typeOf<Long?>() == typeOf<Float>() -> popFloat(Float)
        typeOf<Long?>() == typeOf<String?>() ||
                typeOf<Long?>() == typeOf<String>() -> popString(String)
        typeOf<Long?>() == typeOf<LuaTable?>() ||
                typeOf<Long?>() == typeOf<LuaTable>() -> LuaTable.pop()
        typeOf<Long?>() == typeOf<LuaFunction?>() ||
                typeOf<Long?>() == typeOf<LuaFunction>()
        -> LuaFunction.pop()
        typeOf<Long?>().classifier == typeOf<Int?>().classifier -> popInt(Int)
        // Long? has classifier Long::class, which differs from Int::class, so this is the first
        // test to hold. An Int popped as 7 is widened here to 7L.
        typeOf<Long?>().classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
        typeOf<Long?>().classifier == typeOf<CharSequence?>().classifier -> popString(String)
        typeOf<Long?>().classifier == typeOf<String?>().classifier -> popString(String)
        else -> error("cannot pop: ${typeOf<Long?>()}")
    } as Long?
}
