/*
 * Produces one nullable LuaTable per call by testing the fixed type LuaTable? in a when chain and
 * popping through the first branch that holds. Unlike the scalar branches, the matching branch
 * calls LuaTable.pop() rather than a pop function given a companion object.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next value, dispatching on the requested type.
object UserdataPopper : () -> LuaTable? {

    /**
     * Trace with LuaTable?: after the Unit test and isNone(), the Boolean, Int, Float and String
     * tests fail and the table branch is the first to hold. The LuaFunction and classifier
     * branches below are therefore never reached.
     */
    override fun invoke(): LuaTable? = when {
        typeOf<LuaTable?>() == typeOf<Unit>() -> {
            val v = Unit
            popNil(v)
            v
        }
        // isNone() is tested before the table branch. When it holds, popNil(Unit) runs and the
        // call yields null instead of calling LuaTable.pop().
        isNone() -> {
            popNil(Unit)
            null
        }
        typeOf<LuaTable?>() == typeOf<Boolean?>() ||
                typeOf<LuaTable?>() == typeOf<Boolean>() -> popBoolean(Boolean)
        typeOf<LuaTable?>() == typeOf<Int?>() ||
                typeOf<LuaTable?>() == typeOf<Int>() -> popInt(Int)
        typeOf<LuaTable?>() == typeOf<Float?>() ||
                typeOf<LuaTable?>() == typeOf<Float>() -> popFloat(Float)
        typeOf<LuaTable?>() == typeOf<String?>() ||
                typeOf<LuaTable?>() == typeOf<String>() -> popString(String)
        // This branch matches the requested type exactly and pops the table through
        // LuaTable.pop rather than popping a scalar.
        typeOf<LuaTable?>() == typeOf<LuaTable?>() ||
                typeOf<LuaTable?>() == typeOf<LuaTable>() -> LuaTable.pop()
        typeOf<LuaTable?>() == typeOf<LuaFunction?>() ||
                typeOf<LuaTable?>() == typeOf<LuaFunction>()
        -> LuaFunction.pop()
        typeOf<LuaTable?>().classifier == typeOf<Int?>().classifier -> popInt(Int)
        typeOf<LuaTable?>().classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
        typeOf<LuaTable?>().classifier == typeOf<CharSequence?>().classifier -> popString(String)
        typeOf<LuaTable?>().classifier == typeOf<String?>().classifier -> popString(String)
        else -> error("cannot pop: ${typeOf<LuaTable?>()}")
    } as LuaTable?
}
