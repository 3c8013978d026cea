/*
 * Pops one Lua argument off LuaStack and returns it as a Boolean. A fixed KType for Boolean is
 * tested against an ordered when chain of exact type matches followed by classifier matches. The
 * first branch that matches makes one pop call, and its result is cast to Boolean.
 */
package com.solvodor.core

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

/**
 * Implementing the no-argument function type lets this object be passed wherever a () -> Boolean
 * supplier is expected.
 */
object BooleanArgPopper : () -> Boolean {
    override fun invoke(): Boolean {
        // The target type is fixed. On a non-empty stack every call therefore takes the same
        // branch: the exact Boolean test below.
        val typeBooleanBoolean1: KType = typeOf<Boolean>()
        // The empty-stack check comes before the type checks, so an empty stack never reaches a
        // typed pop.
        return (when {
            (typeBooleanBoolean1 == typeOf<Unit>()) -> {
                val typeBooleanBoolean2 = Unit
                LuaStack.popUnit(typeBooleanBoolean2)
                typeBooleanBoolean2
            }
            (LuaStack.isEmpty()) -> {
                // For an empty stack popUnit is called and null goes to the Boolean cast, which
                // throws a NullPointerException-style cast failure.
                LuaStack.popUnit(Unit)
                null
            }
            (typeBooleanBoolean1 == typeOf<Boolean?>() || typeBooleanBoolean1 == typeOf<Boolean>()) -> {
                // Boolean and Boolean? both lead here, so what popBoolean returns is what the
                // final cast hands back.
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeBooleanBoolean1 == typeOf<Int?>() || typeBooleanBoolean1 == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeBooleanBoolean1 == typeOf<Float?>() || typeBooleanBoolean1 == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeBooleanBoolean1 == typeOf<String?>() || typeBooleanBoolean1 == typeOf<String>()) -> {
                LuaStack.popString(String.Companion)
            }
            (typeBooleanBoolean1 == typeOf<LuaTable?>() || typeBooleanBoolean1 == typeOf<LuaTable>()) -> {
                LuaTable.Companion.pop()
            }
            (typeBooleanBoolean1 == typeOf<LuaFunction?>() || typeBooleanBoolean1 == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeBooleanBoolean1.classifier == typeOf<Int?>().classifier) -> {
                // Classifier tests compare only the class and ignore nullability and type
                // arguments. They catch types that none of the exact tests above matched.
                LuaStack.popInteger(Int.Companion)
            }
            (typeBooleanBoolean1.classifier == typeOf<Long?>().classifier) -> {
                // A Long is read through the Int pop and then widened with toLong, so its value is
                // whatever popInteger yields.
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeBooleanBoolean1.classifier == typeOf<CharSequence?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            (typeBooleanBoolean1.classifier == typeOf<String?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: $typeBooleanBoolean1")
        }) as Boolean
    }
}
