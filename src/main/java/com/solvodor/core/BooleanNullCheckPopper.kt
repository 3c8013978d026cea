/*
 * Reads one value off the Lua stack and gives it back as a non-null Boolean through invoke. The
 * target is a KType built from the primitive Boolean class. It is tested first against Unit, then
 * the stack top is tested for nil, and only then is the type matched exactly and, failing that, by
 * classifier alone. Since the first exact test compares against a KType made from the same class,
 * a non-nil top goes to LuaStack.popBoolean.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object BooleanNullCheckPopper : () -> Boolean {
    override fun invoke(): Boolean {
        val jctype = Reflection.typeOf(
            Boolean::class.java
        )
        // No initializer is needed, because every branch either assigns ret once or throws.
        val ret: Any?
        if (jctype == Reflection.typeOf(Unit::class.java)) {
            ret = Unit
            LuaStack.popUnit(ret)
        } else if (LuaStack.topIsNil()) {
            // The nil is popped, so this path shrinks the stack by one before failing.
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
                        // The Long classifier reuses the integer popper and widens its result with
                        // toLong.
                        LuaStack.popInteger(Int).toLong()
                    } else if (jctype.classifier == Reflection.nullableTypeOf(CharSequence::class.java).classifier) {
                        LuaStack.popString(String)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(String::class.java).classifier) {
                        LuaStack.popString(String)
                    } else {
                        // This throws before any pop call in this method, so an unsupported target
                        // leaves the stack unchanged.
                        error("cannot pop: $jctype")
                    }
            }
        }
        // Casting to non-null Boolean makes the null from a nil top throw here, and any
        // non-Boolean value would fail with ClassCastException.
        return ret as Boolean
    }
}
