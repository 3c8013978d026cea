/*
 * Pops one argument as a non-null String. Apart from isNone(), each test compares String with a
 * fixed type, so the branch chosen never changes between calls. A non-nil argument reaches
 * popString through the exact String test. A nil argument is consumed by popNil and produces null,
 * and the closing cast to non-null String throws on it.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object StringArgPopper : () -> String {
    override fun invoke(): String {
        return (when {
            // This is always false for String. Its position keeps the nil check before any read.
            typeOf<String>() == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            typeOf<String>() == typeOf<Boolean?>() -> popBoolean(Boolean.Companion)
            typeOf<String>() == typeOf<Boolean>() -> popBoolean(Boolean.Companion)
            typeOf<String>() == typeOf<Int?>() -> popInteger(Int.Companion)
            typeOf<String>() == typeOf<Int>() -> popInteger(Int.Companion)
            typeOf<String>() == typeOf<Float?>() -> popFloat(Float.Companion)
            typeOf<String>() == typeOf<Float>() -> popFloat(Float.Companion)
            // String and String? are unequal KTypes because nullability is compared, so the exact
            // String test on the next line is the one taken.
            typeOf<String>() == typeOf<String?>() -> popString(String.Companion)
            typeOf<String>() == typeOf<String>() -> popString(String.Companion)
            // LuaTable.pop() and LuaFunction.pop() consume the argument matched here from the
            // stack.
            typeOf<String>() == typeOf<LuaTable?>() -> LuaTable.pop()
            typeOf<String>() == typeOf<LuaTable>() -> LuaTable.pop()
            typeOf<String>() == typeOf<LuaFunction?>() -> LuaFunction.pop()
            typeOf<String>() == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the type's class alone
            typeOf<String>().classifier == typeOf<Int?>().classifier -> popInteger(Int.Companion)
            typeOf<String>().classifier == typeOf<Long?>().classifier -> popInteger(Int.Companion).toLong()
            typeOf<String>().classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            typeOf<String>().classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${typeOf<String>()}")
        }) as String
    }
}
