/*
 * Reads one argument as a Boolean when the object is invoked as a function with no parameters.
 * Every test except isNone() compares fixed types, so the path is the same on each call. A nil
 * argument goes to popNil and yields null, and any other argument goes to popBoolean. The when
 * expression has type Any?, and the closing cast to non-null Boolean throws on the null from the
 * nil branch.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object BooleanArgPopper : () -> Boolean {
    override fun invoke(): Boolean {
        return (when {
            // Boolean is never Unit, so this test only makes sure the nil check runs before any
            // typed read.
            typeOf<Boolean>() == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            // KType equality counts nullability, so Boolean fails against Boolean?, and the exact
            // Boolean test on the next line is the branch taken.
            typeOf<Boolean>() == typeOf<Boolean?>() -> popBoolean(Boolean.Companion)
            typeOf<Boolean>() == typeOf<Boolean>() -> popBoolean(Boolean.Companion)
            typeOf<Boolean>() == typeOf<Int?>() -> popInteger(Int.Companion)
            typeOf<Boolean>() == typeOf<Int>() -> popInteger(Int.Companion)
            typeOf<Boolean>() == typeOf<Float?>() -> popFloat(Float.Companion)
            typeOf<Boolean>() == typeOf<Float>() -> popFloat(Float.Companion)
            typeOf<Boolean>() == typeOf<String?>() -> popString(String.Companion)
            typeOf<Boolean>() == typeOf<String>() -> popString(String.Companion)
            typeOf<Boolean>() == typeOf<LuaTable?>() -> LuaTable.pop()
            typeOf<Boolean>() == typeOf<LuaTable>() -> LuaTable.pop()
            typeOf<Boolean>() == typeOf<LuaFunction?>() -> LuaFunction.pop()
            typeOf<Boolean>() == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the type's class alone
            typeOf<Boolean>().classifier == typeOf<Int?>().classifier -> popInteger(Int.Companion)
            typeOf<Boolean>().classifier == typeOf<Long?>().classifier -> popInteger(Int.Companion).toLong()
            typeOf<Boolean>().classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            typeOf<Boolean>().classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${typeOf<Boolean>()}")
        }) as Boolean
    }
}
