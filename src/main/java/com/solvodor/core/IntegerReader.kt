/*
 * Reads one Lua stack value and returns it as a non-null Int, through a singleton that implements
 * a no-argument function type. invoke fixes the target KType to primitive Int and runs an ordered
 * if-chain over Unit, nil, exact type matches and classifier matches, ending in an
 * IllegalStateException. Only the first true case reads from the stack, and its result is cast to
 * Int.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object IntegerReader : () -> Any? {
    override fun invoke(): Any? {
        return let {
            let {
                val type =
                    Reflection.typeOf(Int::class.javaPrimitiveType)
                if (type == Reflection.typeOf(Unit::class.java)) {
                    LuaStack.skip(Unit)
                } else if (LuaStack.isNil()) {
                    // Nil wins over the type: the slot is skipped and null flows to the cast,
                    // where a non-null Int cannot hold it, so an exception is thrown.
                    LuaStack.skip(Unit)
                    null
                } else if (type == Reflection.nullableTypeOf(java.lang.Boolean::class.java) ||
                    type == Reflection.typeOf(Boolean::class.javaPrimitiveType)
                ) {
                    LuaStack.readBoolean(Boolean)
                } else if (type == Reflection.nullableTypeOf(java.lang.Integer::class.java) ||
                    type == Reflection.typeOf(Int::class.javaPrimitiveType)
                ) {
                    // With type set to primitive Int, the Boolean test fails and this is the first
                    // exact match, so a non-nil value comes from readInteger.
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
                    // Long targets are served by readInteger followed by toLong rather than by a
                    // separate reader.
                    LuaStack.readInteger(Int).toLong()
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(CharSequence::class.java).classifier
                ) {
                    LuaStack.readString(String)
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(java.lang.String::class.java).classifier
                ) {
                    LuaStack.readString(String)
                } else {
                    throw IllegalStateException("cannot pop: $type")
                }
            }
        } as Int
    }
}
