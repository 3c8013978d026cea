/*
 * Reads the next value with the shared reader functions and returns it as Int?. Its expected type
 * is a platform type built from the boxed Integer class. That type runs through an if-else chain
 * of Unit, no-value, exact-type, classifier and error branches, and each branch pops with one
 * reader.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

// Pops the next Lua value as a platform-typed Int.
object IntPairPopper : () -> Int? {
    override fun invoke(): Int? {
        // The lower bound is non-null and the upper bound nullable, both from
        // Int::class.javaObjectType, which gives the Int! form seen on Java signatures.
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
