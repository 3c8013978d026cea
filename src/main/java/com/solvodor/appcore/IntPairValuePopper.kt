/*
 * Pops the next value as Int? using the shared reader functions, with a platform type made from
 * the boxed Integer class as the expected type. An if-else chain compares that type against Unit,
 * the no-value case, exact types and then classifiers. The first match picks the reader, and no
 * match throws IllegalStateException.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

// Pops the next Lua value as a platform-typed Int.
object IntPairValuePopper : () -> Int? {
    override fun invoke(): Int? {
        // Integer is used as both a non-null and a nullable bound, so the resulting type stands
        // between Int and Int?, as Java interop types do.
        val expectedType = Reflection.platformType(
            Reflection.typeOf(Int::class.javaObjectType),
            Reflection.nullableTypeOf(Int::class.javaObjectType)
        )
        val value = if (expectedType == typeOf<Unit>()) {
            Unit.also { consume(it) }
        } else if (isNoValue()) {
            consume(Unit)
            null
        } else if (expectedType == typeOf<Boolean?>() || expectedType == typeOf<Boolean>()) {
            readBoolean(Boolean)
        } else if (expectedType == typeOf<Int?>() || expectedType == typeOf<Int>()) {
            readInt(Int)
        } else if (expectedType == typeOf<Float?>() || expectedType == typeOf<Float>()) {
            readFloat(Float)
        } else if (expectedType == typeOf<String?>() || expectedType == typeOf<String>()) {
            readString(String)
        } else if (expectedType == typeOf<LuaTable?>() || expectedType == typeOf<LuaTable>()) {
            LuaTable.pop()
        } else if (expectedType == typeOf<LuaFunction?>() || expectedType == typeOf<LuaFunction>()) {
            LuaFunction.pop()
        } else if (expectedType.classifier == typeOf<Int?>().classifier) {
            // A platform type reaching this far still has Int as its classifier, so this branch
            // reads it with readInt.
            readInt(Int)
        } else if (expectedType.classifier == typeOf<Long?>().classifier) {
            readInt(Int).toLong()
        } else if (expectedType.classifier == typeOf<CharSequence?>().classifier) {
            readString(String)
        } else if (expectedType.classifier == typeOf<String?>().classifier) {
            readString(String)
        } else {
            throw IllegalStateException("cannot pop: $expectedType")
        }
        return value as Int?
    }

}
