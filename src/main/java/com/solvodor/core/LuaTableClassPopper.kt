/*
 * Pops the top of the Lua stack as a non-null LuaTable, for use as a () -> LuaTable. The target is
 * a KType built from LuaTable::class.java on each call and passed through the usual order: Unit
 * target, nil top, exact type tests and classifier tests. It equals the second operand of the
 * LuaTable exact test, so reading the value is delegated to LuaTable.popper.pop(). Any result that
 * reaches the return is cast to non-null LuaTable.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object LuaTableClassPopper : () -> LuaTable {
    override fun invoke(): LuaTable {
        val jctype = Reflection.typeOf(LuaTable::class.java)
        val ret: Any?
        if (jctype == Reflection.typeOf(Unit::class.java)) {
            ret = Unit
            // The Unit stage runs ahead of the nil check, so it would call popUnit even on a nil
            // top.
            LuaStack.popUnit(ret)
        } else if (LuaStack.topIsNil()) {
            // On a nil top the nil is popped, and the null then fails the non-null cast at the
            // return.
            LuaStack.popUnit(Unit)
            ret = null
        } else {
            // The Boolean, Int, Float and String tests come before the LuaTable one but cannot
            // match, since each uses a different class.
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
                        // Long targets share the integer popper, and the result is widened with
                        // toLong.
                        LuaStack.popInteger(Int).toLong()
                    } else if (jctype.classifier == Reflection.nullableTypeOf(CharSequence::class.java).classifier) {
                        LuaStack.popString(String)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(String::class.java).classifier) {
                        LuaStack.popString(String)
                    } else {
                        // No pop call in this method has run yet, so an unsupported target leaves
                        // the stack unchanged.
                        error("cannot pop: $jctype")
                    }
            }
        }
        return ret as LuaTable
    }
}
