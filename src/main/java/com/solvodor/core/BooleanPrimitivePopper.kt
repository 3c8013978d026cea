/*
 * Pops one Lua stack value and returns it as a Boolean, acting as a ready-made () -> Boolean. On
 * every call a KType for the primitive Boolean class drives a cascade of checks: a Unit target
 * first, a nil top second, then exact equality against six supported types, then classifier-only
 * equality against four. The Boolean check comes first among the exact tests and is built like the
 * target, so the value is read by LuaStack.popBoolean.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object BooleanPrimitivePopper : () -> Boolean {
    override fun invoke(): Boolean {
        val jctype = Reflection.typeOf(
            Boolean::class.java
        )
        // Any? holds whichever result a branch produces, and only the final cast narrows it to
        // Boolean.
        val ret: Any?
        if (jctype == Reflection.typeOf(Unit::class.java)) {
            ret = Unit
            // Order matters here: this Unit stage runs before the nil test, so it calls popUnit
            // even on a nil top.
            LuaStack.popUnit(ret)
        } else if (LuaStack.topIsNil()) {
            // A nil top is popped and ret becomes null.
            LuaStack.popUnit(Unit)
            // The null then fails the non-null cast at the return with NullPointerException, after
            // the nil has already been popped.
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
                        // Long shares the integer popper, and toLong widens the popped value.
                        LuaStack.popInteger(Int).toLong()
                    } else if (jctype.classifier == Reflection.nullableTypeOf(CharSequence::class.java).classifier) {
                        LuaStack.popString(String)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(String::class.java).classifier) {
                        LuaStack.popString(String)
                    } else {
                        // No pop call in this method has run when this throws
                        // IllegalStateException, so an unsupported target leaves the stack intact.
                        error("cannot pop: $jctype")
                    }
            }
        }
        return ret as Boolean
    }
}
