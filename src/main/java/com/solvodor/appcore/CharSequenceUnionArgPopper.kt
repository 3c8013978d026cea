/*
 * Pops one argument as a nullable CharSequence, using a flexible target type from
 * Reflection.platformType with bounds CharSequence and CharSequence?. The nil check comes first
 * among the reachable branches and turns a nil argument into null, which the nullable cast lets
 * through. Otherwise no exact-type test matches, because none names CharSequence, and control
 * reaches the CharSequence classifier test. That test reads the value with popString.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

object CharSequenceUnionArgPopper : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        return (when {
            // This is always false for the flexible type. It makes isNone() the first test that
            // can succeed.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            // A flexible CharSequence type has a different classifier from every exact type tested
            // here, so each of these comparisons fails. Control then moves on to the classifier
            // section.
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
            // This is the branch that non-nil arguments take: the classifier of the flexible type
            // is CharSequence::class, and the Int and Long tests above it fail. The closing cast
            // needs popString's result to be a CharSequence.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())}")
        }) as CharSequence?
    }
}
