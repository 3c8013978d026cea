/*
 * Converts the top of the Lua stack into a non-null Boolean each time the object is invoked as a
 * () -> Boolean. A KType for the primitive Boolean class is created on every call and steered
 * through four stages in order: Unit target, nil top, exact type equality and classifier equality.
 * The exact Boolean test uses the same construction as the target, so LuaStack.popBoolean supplies
 * the value. The closing cast turns a null result into an exception instead of a return value.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object BooleanPrimitiveCastPopper : () -> Boolean {
    override fun invoke(): Boolean {
        // This is built from the primitive class, not javaObjectType, which is the form used by
        // the second operand of the Boolean test.
        val jctype = Reflection.typeOf(
            Boolean::class.java
        )
        val ret: Any?
        if (jctype == Reflection.typeOf(Unit::class.java)) {
            ret = Unit
            // Because the Unit stage comes before the nil stage, a Unit target calls popUnit
            // whether or not the top is nil.
            LuaStack.popUnit(ret)
        } else if (LuaStack.topIsNil()) {
            // A nil top is popped, so the stack is one shorter when the cast below throws.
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
                        // Long targets go through the integer popper and are widened with toLong.
                        LuaStack.popInteger(Int).toLong()
                    } else if (jctype.classifier == Reflection.nullableTypeOf(CharSequence::class.java).classifier) {
                        LuaStack.popString(String)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(String::class.java).classifier) {
                        LuaStack.popString(String)
                    } else {
                        // No pop call in this method has run at this point, so the unmatched value
                        // is still on the stack when the IllegalStateException propagates.
                        error("cannot pop: $jctype")
                    }
            }
        }
        return ret as Boolean
    }
}
