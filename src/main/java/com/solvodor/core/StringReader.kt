/*
 * Reads one Lua stack value and returns it as a non-null String, through a singleton that
 * implements a no-argument function type. invoke fixes its target KType to non-null String and
 * tests it against an ordered if-chain of Unit, nil, exact and classifier-only matches, with an
 * IllegalStateException as the fallback. Only the first passing test reads from the stack, and its
 * value is cast to String.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object StringReader : () -> Any? {
    override fun invoke(): Any? {
        return let {
            let {
                // Non-null String equals the second operand of the exact String test, which is
                // where a non-nil value is read.
                val type = Reflection.typeOf(
                    String::class.java
                )
                if (type == Reflection.typeOf(Unit::class.java)) {
                    LuaStack.skip(Unit)
                } else if (LuaStack.isNil()) {
                    LuaStack.skip(Unit)
                    // The nil test comes before every type case except Unit, so a nil slot is
                    // skipped and null is cast to non-null String, which throws.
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
                    // The classifier-only tests accept a KType whose classifier is CharSequence or
                    // String but which is not equal to the exact forms above, such as a platform
                    // type, and both read it with readString.
                    LuaStack.readString(String)
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(java.lang.String::class.java).classifier
                ) {
                    LuaStack.readString(String)
                } else {
                    throw IllegalStateException("cannot pop: $type")
                }
            }
        } as String
    }
}
