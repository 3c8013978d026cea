/*
 * Pops a single argument as a nullable CharSequence. Each branch test compares the flexible type
 * from Reflection.platformType(CharSequence, CharSequence?) with fixed types, so only isNone()
 * decides between the two reachable paths. A nil argument is consumed by popNil and returned as
 * null, which the nullable cast accepts. Any other argument falls past the exact-type tests to the
 * CharSequence classifier test, which returns what popString gives.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

object CharSequenceThirdArgPopper : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        return (when {
            // The Unit test cannot succeed here. It keeps the nil check second, ahead of every
            // typed read.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            // The exact comparisons never match the flexible CharSequence type, because their
            // classifiers are Boolean, Int, Float, String, LuaTable or LuaFunction. Control
            // reaches the classifier tests after all of them fail.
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
            // Dropping nullability and flexibility leaves CharSequence::class, which matches here
            // after the Int and Long classifier tests fail. The value from popString must be a
            // CharSequence or the final cast throws.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())}")
        }) as CharSequence?
    }
}
