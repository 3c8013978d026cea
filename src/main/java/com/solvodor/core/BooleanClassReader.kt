/*
 * Reads one value from the Lua stack and returns it as a non-null Boolean, through a singleton
 * that implements a no-argument function type. invoke fixes a target KType and walks an ordered
 * if-chain: Unit first, then a nil slot, then exact matches for Boolean, Int, Float, String,
 * LuaTable and LuaFunction, then classifier-only matches. The first case that holds decides which
 * LuaStack, LuaTable or LuaFunction call consumes the slot, and that result is cast to Boolean.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object BooleanClassReader : () -> Any? {
    override fun invoke(): Any? {
        // The nested let blocks only scope the if-chain, and whatever value it yields is what the
        // trailing cast to Boolean receives.
        return let {
            let {
                val type =
                    Reflection.typeOf(Boolean::class.javaPrimitiveType)
                if (type == Reflection.typeOf(Unit::class.java)) {
                    LuaStack.skip(Unit)
                } else if (LuaStack.isNil()) {
                    // Nil is checked before any type case, so a nil slot is handed to skip and
                    // gives null, which the non-null cast to Boolean then rejects by throwing.
                    LuaStack.skip(Unit)
                    null
                } else if (type == Reflection.nullableTypeOf(java.lang.Boolean::class.java) ||
                    type == Reflection.typeOf(Boolean::class.javaPrimitiveType)
                ) {
                    // With type fixed to primitive Boolean, this is the first branch that matches,
                    // so a non-nil value is read here.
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
                    LuaStack.readString(String)
                } else if (type.classifier ==
                    Reflection.nullableTypeOf(java.lang.String::class.java).classifier
                ) {
                    LuaStack.readString(String)
                } else {
                    throw IllegalStateException("cannot pop: $type")
                }
            }
        } as Boolean
    }
}
