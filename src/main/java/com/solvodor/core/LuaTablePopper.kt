/*
 * Pops the top slot of the Lua stack as a nullable LuaTable, building the requested type with
 * kotlin.jvm.internal.Reflection rather than typeOf. Because the type is LuaTable?, a nil top
 * yields null, which the final cast accepts, and any other top is read by LuaTable.popper. The
 * checks run in this order: Unit first, nil next, then exact matches, then classifier matches.
 */
package com.solvodor.core

import kotlin.jvm.internal.Reflection
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object LuaTablePopper : () -> LuaTable? {
    override fun invoke(): LuaTable? {
        // nullableTypeOf marks the type as LuaTable?, which is what makes the exact LuaTable check
        // below match.
        val jctype = Reflection.nullableTypeOf(LuaTable::class.java)
        val ret: Any?
        if (jctype == Reflection.typeOf(Unit::class.java)) {
            ret = Unit
            LuaStack.popUnit(ret)
        } else if (LuaStack.topIsNil()) {
            // A nil top is removed and null is returned, leaving the stack one shorter.
            LuaStack.popUnit(Unit)
            ret = null
        } else {
            // Each primitive is compared both as its boxed class made nullable and as the plain
            // class, so either spelling of the type is recognised.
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
                        // An integer read by popInteger is widened, so 12 on the stack becomes
                        // 12L.
                        LuaStack.popInteger(Int).toLong()
                    } else if (jctype.classifier == Reflection.nullableTypeOf(CharSequence::class.java).classifier) {
                        LuaStack.popString(String)
                    } else if (jctype.classifier == Reflection.nullableTypeOf(String::class.java).classifier) {
                        LuaStack.popString(String)
                    } else {
                        error("cannot pop: $jctype")
                    }
            }
        }
        // The cast admits null, so the nil branch returns normally here.
        return ret as LuaTable?
    }
}
