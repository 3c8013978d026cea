/*
 * Turns the value on LuaStack into a LuaTable through the same dispatch as LuaTableConverter, as a
 * no-argument function object. With the KType fixed at LuaTable, the outcome depends only on the
 * stack: a nil goes through popUnit, and anything else goes through LuaTable.popper. Because isNil
 * is asked before any pop, the stack is inspected first and then read by one pop call.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

import lua.LuaStack
import lua.LuaReference
import lua.LuaTable

object LuaTableConverterAlt : () -> LuaTable {

    override fun invoke(): LuaTable {
        val type = typeOf<LuaTable>()
        // Tests run in source order and the first true one wins, so the Unit, nil and exact-type
        // tests all come before the classifier fallbacks.
        val value: Any? = when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            // A nil is popped with popUnit and the result is null. Branch order matters, because
            // this check must come before any pop branch.
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }
            type == typeOf<Boolean?>() -> LuaStack.popBoolean(Boolean.Companion)
            type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean.Companion)
            type == typeOf<Int?>() -> LuaStack.popInt(Int.Companion)
            type == typeOf<Int>() -> LuaStack.popInt(Int.Companion)
            type == typeOf<Float?>() -> LuaStack.popFloat(Float.Companion)
            type == typeOf<Float>() -> LuaStack.popFloat(Float.Companion)
            type == typeOf<String?>() -> LuaStack.popString(String.Companion)
            type == typeOf<String>() -> LuaStack.popString(String.Companion)
            type == typeOf<LuaTable?>() -> LuaTable.popper.pop()
            type == typeOf<LuaTable>() -> LuaTable.popper.pop()
            type == typeOf<LuaReference?>() -> LuaReference.popper.pop()
            type == typeOf<LuaReference>() -> LuaReference.popper.pop()
            // Classifier branches compare only the class, not nullability. They cover targets that
            // no exact branch lists, such as Long or CharSequence.
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int.Companion)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int.Companion).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String.Companion)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String.Companion)
            else -> error("cannot pop: $type")
        }
        return value as LuaTable
    }
}
