/*
 * Reads one value off the shared LuaStack and returns it as a nullable CharSequence, acting as a
 * function object that takes no arguments. The target type is built on each call. A when chain
 * then takes the first branch whose test holds: a Unit target, then a nil on the stack, then an
 * exact KType match, then a match on classifier alone. Each branch makes a single pop call, so a
 * caller reading several values must invoke converters in the order those values leave the stack.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

import lua.LuaStack
import lua.LuaReference
import lua.LuaTable

object CharSequenceConverter : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // Platform type CharSequence!: either nullable or non-null, so the result is not null-checked
        val type = Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())
        // Branches are tested top to bottom, and KType equality counts nullability, so Int and
        // Int? are separate keys.
        val value: Any? = when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            // A nil is popped with popUnit and null is returned. The nullable result type lets that
            // null through.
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
            // Classifier checks compare only the class and ignore nullability and flexibility, so
            // a target that fails every exact check can still match here.
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int.Companion)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int.Companion).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String.Companion)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String.Companion)
            else -> error("cannot pop: $type")
        }
        // A String from popString passes this cast, since String implements CharSequence.
        return value as CharSequence?
    }
}
