/*
 * Pops the value on top of the Lua stack and returns it as a Boolean, as a singleton that can
 * stand in for a () -> Boolean. Each call rebuilds the target KType from Boolean::class.java and
 * runs it through a fixed chain: a Unit target, then a nil top, then exact type equality, then
 * classifier-only equality. The Boolean exact test is built the same way as the target, so a
 * non-nil top is read by LuaStack.popBoolean. Whatever the chain yields is cast to non-null
 * Boolean at the end.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object BooleanCastPopper : () -> Boolean {
    override fun invoke(): Boolean {
        val jctype = Reflection.typeOf(
            Boolean::class.java
        )
        // Typed Any? and assigned exactly once on each branch, because the branches produce
        // different types before the single cast at the return.
        val ret: Any?
        if (jctype == Reflection.typeOf(Unit::class.java)) {
            ret = Unit
            // The Unit test runs before the nil test, so a Unit target calls popUnit even when the
            // top is nil.
            LuaStack.popUnit(ret)
        } else if (LuaStack.topIsNil()) {
            // On a nil top the nil is popped before the null result fails the return cast.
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
                        // Long has no popper of its own, so the integer popper is used and its
                        // result is widened with toLong.
                        LuaStack.popInteger(Int).toLong()
                    } else if (jctype.classifier == Reflection.nullableTypeOf(CharSequence::class.java).classifier) {
                        LuaStack.popString(String)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(String::class.java).classifier) {
                        LuaStack.popString(String)
                    } else {
                        // No pop call in this method has run when this throws
                        // IllegalStateException, so the unmatched value stays on the stack.
                        error("cannot pop: $jctype")
                    }
            }
        }
        return ret as Boolean
    }
}
