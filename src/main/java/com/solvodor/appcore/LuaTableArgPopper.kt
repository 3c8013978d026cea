/*
 * Pops one argument as a nullable LuaTable. The target type LuaTable? is compared against fixed
 * types, so every test gives the same answer on each call except isNone(). A nil argument is
 * consumed and returned as null, which the nullable cast allows. Any other argument reaches the
 * exact LuaTable? test and is taken by LuaTable.pop().
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object LuaTableArgPopper : () -> LuaTable? {
    override fun invoke(): LuaTable? {
        return (when {
            // LuaTable? is never Unit, so this branch never runs and the nil check is the first
            // test that can succeed.
            typeOf<LuaTable?>() == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            // Scalar and String types differ from LuaTable? in classifier, so every test from here
            // down to the LuaTable? match fails.
            typeOf<LuaTable?>() == typeOf<Boolean?>() -> popBoolean(Boolean.Companion)
            typeOf<LuaTable?>() == typeOf<Boolean>() -> popBoolean(Boolean.Companion)
            typeOf<LuaTable?>() == typeOf<Int?>() -> popInteger(Int.Companion)
            typeOf<LuaTable?>() == typeOf<Int>() -> popInteger(Int.Companion)
            typeOf<LuaTable?>() == typeOf<Float?>() -> popFloat(Float.Companion)
            typeOf<LuaTable?>() == typeOf<Float>() -> popFloat(Float.Companion)
            typeOf<LuaTable?>() == typeOf<String?>() -> popString(String.Companion)
            typeOf<LuaTable?>() == typeOf<String>() -> popString(String.Companion)
            // This pops the table, so the argument count on the stack drops by one here.
            typeOf<LuaTable?>() == typeOf<LuaTable?>() -> LuaTable.pop()
            typeOf<LuaTable?>() == typeOf<LuaTable>() -> LuaTable.pop()
            typeOf<LuaTable?>() == typeOf<LuaFunction?>() -> LuaFunction.pop()
            typeOf<LuaTable?>() == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the type's class alone
            typeOf<LuaTable?>().classifier == typeOf<Int?>().classifier -> popInteger(Int.Companion)
            typeOf<LuaTable?>().classifier == typeOf<Long?>().classifier -> popInteger(Int.Companion).toLong()
            typeOf<LuaTable?>().classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            typeOf<LuaTable?>().classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${typeOf<LuaTable?>()}")
        }) as LuaTable?
    }
}
