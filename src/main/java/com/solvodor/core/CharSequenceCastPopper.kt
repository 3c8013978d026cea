/*
 * Pops the top Lua stack value and returns it as a nullable CharSequence through invoke. The
 * target KType is the platform type CharSequence!, which shares no class with any exact test.
 * Dispatch therefore skips the Boolean, Int, Float, String, LuaTable and LuaFunction branches and
 * reaches the classifier tests, where the CharSequence classifier picks LuaStack.popString. A nil
 * top short-circuits to null before any type dispatch, and the nullable cast at the end lets that
 * null through.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object CharSequenceCastPopper : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // The lower bound is CharSequence and the upper bound is CharSequence?, so the target is
        // neither strictly nullable nor strictly non-null.
        val jctype = Reflection.platformType(
            Reflection.typeOf(CharSequence::class.java),
            Reflection.nullableTypeOf(CharSequence::class.java)
        )
        val ret: Any?
        if (jctype == Reflection.typeOf(Unit::class.java)) {
            ret = Unit
            // A Unit target pops the top value and yields Unit.
            LuaStack.popUnit(ret)
        } else if (LuaStack.topIsNil()) {
            // A nil top is popped like any other value, so this path consumes one slot.
            LuaStack.popUnit(Unit)
            ret = null
        } else {
            if (jctype == Reflection.nullableTypeOf(Boolean::class.javaObjectType) ||
                jctype == Reflection.typeOf(Boolean::class.java)
            ) {
                ret = LuaStack.popBoolean(Boolean)
            } else if (jctype == Reflection.nullableTypeOf(Int::class.javaObjectType) ||
                jctype == Reflection.typeOf(Int::class.java)
            ) {
                ret = LuaStack.popInteger(Int)
            } else if (jctype == Reflection.nullableTypeOf(Float::class.javaObjectType) ||
                jctype == Reflection.typeOf(Float::class.java)
            ) {
                ret = LuaStack.popFloat(Float)
            } else if (jctype == Reflection.nullableTypeOf(String::class.java) ||
                jctype == Reflection.typeOf(String::class.java)
            ) {
                ret = LuaStack.popString(String)
            } else if (jctype == Reflection.nullableTypeOf(LuaTable::class.java) ||
                jctype == Reflection.typeOf(LuaTable::class.java)
            ) {
                ret = LuaTable.popper.pop()
            } else if (jctype == Reflection.nullableTypeOf(LuaFunction::class.java) ||
                jctype == Reflection.typeOf(LuaFunction::class.java)
            ) {
                ret = LuaFunction.popper.pop()
            } else {
                // fall back to comparing the classifier only
                ret =
                    if (jctype.classifier == Reflection.nullableTypeOf(Int::class.javaObjectType).classifier) {
                        LuaStack.popInteger(Int)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(Long::class.javaObjectType).classifier) {
                        LuaStack.popInteger(Int).toLong()
                    } else if (jctype.classifier == Reflection.nullableTypeOf(CharSequence::class.java).classifier) {
                        // A CharSequence target takes this branch because its classifier equals
                        // CharSequence::class, and popString's result is returned as the
                        // CharSequence.
                        LuaStack.popString(String)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(String::class.java).classifier) {
                        LuaStack.popString(String)
                    } else {
                        // This is reached with no pop call made in this method, so an unmatched
                        // value is left on the stack.
                        error("cannot pop: $jctype")
                    }
            }
        }
        // String results pass this cast because String implements CharSequence, and null passes
        // because the cast is nullable.
        return ret as CharSequence?
    }
}
