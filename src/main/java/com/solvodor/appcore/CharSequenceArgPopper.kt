/*
 * Reads one argument as a nullable CharSequence. The target type is the flexible type that
 * Reflection.platformType builds from CharSequence and CharSequence?, and it is rebuilt for each
 * test. None of the exact-type branches names CharSequence, so after the nil check control falls
 * through to the classifier tests. The CharSequence classifier test is the first to match and
 * hands back what popString returns. The result type is nullable, so the null from a nil argument
 * passes the final cast.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

object CharSequenceArgPopper : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        return (when {
            // The flexible type runs from CharSequence as its lower bound to CharSequence? as its
            // upper bound. It never equals Unit, so this branch only fixes the order that puts the
            // nil check first.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()) == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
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
            // The classifier strips nullability and flexibility and leaves CharSequence::class, so
            // every non-nil argument lands here after the Int and Long tests fail. What popString
            // returns must be a CharSequence for the cast below to pass.
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>()).classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())}")
        }) as CharSequence?
    }
}
