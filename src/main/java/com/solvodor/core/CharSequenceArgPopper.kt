/*
 * Pops one Lua argument off LuaStack and returns it as a nullable CharSequence. The target KType
 * is built as the platform type CharSequence!, and then run through an ordered when chain: exact
 * type tests first, classifier tests after. The selected branch does the pop, and the final cast
 * to CharSequence? lets a null result reach the caller unchanged.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

/**
 * As a () -> CharSequence? function object, it can be used anywhere a supplier of that type is
 * accepted.
 */
object CharSequenceArgPopper : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // Platform type CharSequence!: the result may be null and is not checked
        val unionOfTypeValues: KType = Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())
        // This platform type has CharSequence as its classifier, while every exact test below
        // names a different class. A non-empty stack is therefore handled by the CharSequence
        // classifier branch further down.
        val typeCharSequence1: KType = unionOfTypeValues
        return (when {
            (typeCharSequence1 == typeOf<Unit>()) -> {
                val typeCharSequence2 = Unit
                LuaStack.popUnit(typeCharSequence2)
                typeCharSequence2
            }
            (LuaStack.isEmpty()) -> {
                // An empty stack calls popUnit and returns null, which the nullable cast lets
                // through to the caller.
                LuaStack.popUnit(Unit)
                null
            }
            (typeCharSequence1 == typeOf<Boolean?>() || typeCharSequence1 == typeOf<Boolean>()) -> {
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeCharSequence1 == typeOf<Int?>() || typeCharSequence1 == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeCharSequence1 == typeOf<Float?>() || typeCharSequence1 == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeCharSequence1 == typeOf<String?>() || typeCharSequence1 == typeOf<String>()) -> {
                LuaStack.popString(String.Companion)
            }
            (typeCharSequence1 == typeOf<LuaTable?>() || typeCharSequence1 == typeOf<LuaTable>()) -> {
                LuaTable.Companion.pop()
            }
            (typeCharSequence1 == typeOf<LuaFunction?>() || typeCharSequence1 == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeCharSequence1.classifier == typeOf<Int?>().classifier) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeCharSequence1.classifier == typeOf<Long?>().classifier) -> {
                // Long is produced by widening the Int pop with toLong, so no wider integer is
                // read here.
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeCharSequence1.classifier == typeOf<CharSequence?>().classifier) -> {
                // This is the branch the CharSequence! target reaches. The value is read with
                // popString, and the String is returned as a CharSequence.
                LuaStack.popString(String.Companion)
            }
            (typeCharSequence1.classifier == typeOf<String?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: $typeCharSequence1")
        }) as CharSequence?
    }
}
