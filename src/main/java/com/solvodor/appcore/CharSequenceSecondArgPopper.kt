/*
 * Pops one argument and returns it as a nullable CharSequence. The target is a flexible type built
 * by Reflection.platformType, with CharSequence below and CharSequence? above. Its exact
 * comparisons against Unit, scalar, String, LuaTable and LuaFunction types all fail. The nil check
 * returns null when isNone() holds, and otherwise the CharSequence classifier test calls
 * popString. Null is allowed by the final cast, so a nil argument comes back as null rather than
 * an exception.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

object CharSequenceSecondArgPopper : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        return (when {
            // This is always false for the flexible CharSequence type. It exists only so that
            // isNone() is tested before any branch that reads a typed value.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            // A flexible type is not equal to any of these exact types, since none of them has
            // CharSequence as its classifier. So every test down to the classifier section fails.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Boolean?>() -> popBoolean(Boolean.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Boolean>() -> popBoolean(Boolean.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Int?>() -> popInteger(Int.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Int>() -> popInteger(Int.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Float?>() -> popFloat(Float.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Float>() -> popFloat(Float.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<String?>() -> popString(String.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<String>() -> popString(String.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<LuaTable?>() -> LuaTable.pop()
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<LuaTable>() -> LuaTable.pop()
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<LuaFunction?>() -> LuaFunction.pop()
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the type's class alone
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<Int?>().classifier -> popInteger(Int.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<Long?>().classifier -> popInteger(Int.Companion).toLong()
            // This is the first classifier test that succeeds, because the flexible type's
            // classifier is CharSequence::class. The popString result then has to be a
            // CharSequence for the closing cast.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())}")
        }) as CharSequence?
    }
}
