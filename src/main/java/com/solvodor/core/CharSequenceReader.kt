/*
 * Reads one Lua stack value as a nullable CharSequence through a singleton no-argument function.
 * invoke builds the target KType as a platform type spanning non-null and nullable CharSequence,
 * then compares it against an ordered if-chain: Unit, nil, exact types, classifier-only types and
 * a throwing fallback. Only the selected branch reads from the stack, and the final cast to
 * CharSequence? lets a nil result come back as null.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object CharSequenceReader : () -> Any? {
    override fun invoke(): Any? {
        return let {
            let {
                // Platform type CharSequence!, so a nil value passes through as null
                val type = Reflection.platformType(
                    Reflection.typeOf(
                        CharSequence::class.java
                    ),
                    Reflection.nullableTypeOf(CharSequence::class.java)
                )
                if (type == Reflection.typeOf(Unit::class.java)) {
                    LuaStack.skip(Unit)
                } else if (LuaStack.isNil()) {
                    // Apart from the Unit test, nil is checked first, so a nil slot is skipped and
                    // returns null without any type-specific read.
                    LuaStack.skip(Unit)
                    null
                } else if (type == Reflection.nullableTypeOf(java.lang.Boolean::class.java) ||
                    type == Reflection.typeOf(Boolean::class.javaPrimitiveType)
                ) {
                    LuaStack.readBoolean(Boolean)
                } else if (type == Reflection.nullableTypeOf(java.lang.Integer::class.java) ||
                    type == Reflection.typeOf(Int::class.javaPrimitiveType)
                ) {
                    LuaStack.readInteger(Int)
                } else if (type == Reflection.nullableTypeOf(java.lang.Float::class.java) ||
                    type == Reflection.typeOf(Float::class.javaPrimitiveType)
                ) {
                    LuaStack.readFloat(Float)
                } else if (type == Reflection.nullableTypeOf(java.lang.String::class.java) ||
                    type == Reflection.typeOf(String::class.java)
                ) {
                    // The platform CharSequence type equals none of the exact types tested above
                    // or here, because String and CharSequence are distinct classes, so control
                    // goes on to the classifier tests.
                    LuaStack.readString(String)
                } else if (type == Reflection.nullableTypeOf(LuaTable::class.java) ||
                    type == Reflection.typeOf(LuaTable::class.java)
                ) {
                    LuaTable.pop()
                } else if (type == Reflection.nullableTypeOf(LuaFunction::class.java) ||
                    type == Reflection.typeOf(LuaFunction::class.java)
                ) {
                    LuaFunction.pop()
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(java.lang.Integer::class.java).classifier
                ) {
                    LuaStack.readInteger(Int)
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(java.lang.Long::class.java).classifier
                ) {
                    LuaStack.readInteger(Int).toLong()
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(CharSequence::class.java).classifier
                ) {
                    // Comparing only the classifier ignores nullability and flexibility, so the
                    // platform CharSequence lands here and a non-nil slot is read with readString.
                    LuaStack.readString(String)
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(java.lang.String::class.java).classifier
                ) {
                    LuaStack.readString(String)
                } else {
                    throw IllegalStateException("cannot pop: $type")
                }
            }
        } as CharSequence?
    }
}
