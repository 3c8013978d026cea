/*
 * Returns one argument as a non-null Boolean. It uses the same chain of type tests as the other
 * poppers, with Boolean fixed as the target type. Only isNone() can change the outcome between
 * calls. A non-nil argument reaches popBoolean through the exact Boolean test. A nil argument is
 * consumed by popNil, and the resulting null fails the closing cast to Boolean, so the call throws
 * instead of returning.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object BooleanPrimitiveArgPopper : () -> Boolean {
    override fun invoke(): Boolean {
        return (when {
            // This comparison is always false for Boolean. Its only effect is to place the nil
            // check ahead of every typed branch.
            typeOf<Boolean>() == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            // Boolean? is a different KType from Boolean because nullability is part of equality.
            // Control therefore passes to the next line, whose exact match calls popBoolean.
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
