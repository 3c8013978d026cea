/*
 * Pops a value from the Lua stack and hands it back as a non-null LuaTable, with invoke as the
 * only entry point of this singleton function object. The if-chain checks Unit, then nil, then
 * exact KType equality, then classifier equality, and throws IllegalStateException if nothing
 * matches. The first case that holds decides which call reads the stack, and the outcome is cast
 * to LuaTable.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object LuaTableReader2 : () -> Any? {
    override fun invoke(): Any? {
        return let {
            let {
                // The type is fixed for every call, so the branch taken depends only on whether
                // the slot is nil.
                val type = Reflection.typeOf(LuaTable::class.java)
                if (type == Reflection.typeOf(Unit::class.java)) {
                    LuaStack.skip(Unit)
                } else if (LuaStack.isNil()) {
                    LuaStack.skip(Unit)
                    // Null from a nil slot does not survive the cast to non-null LuaTable and
                    // raises an exception at the end of invoke.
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
                    // This is the first exact match for the non-null LuaTable type, because the
                    // earlier tests compare against Boolean, Int, Float and String types and fail.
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
                    LuaStack.readString(String)
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(java.lang.String::class.java).classifier
                ) {
                    LuaStack.readString(String)
                } else {
                    throw IllegalStateException("cannot pop: $type")
                }
            }
        } as LuaTable
    }
}
