/*
 * Discards the next LuaStack value and returns Unit, acting as a () -> Unit function object. It
 * uses the same when chain as the other converters, but with the target fixed at Unit the stack is
 * never asked for nil before popUnit runs. A call consumes one value without converting it, so
 * later pops start from the values after it. The result is still routed through the shared Any?
 * holder and cast back to Unit.
 */
package com.solvodor.core

import kotlin.reflect.typeOf

import lua.LuaStack
import lua.LuaReference
import lua.LuaTable

object UnitConverter : () -> Unit {

    /**
     * The return type matches the function type this object implements, so callers can pass it
     * wherever a () -> Unit is expected.
     */
    override fun invoke(): Unit {
        val type = typeOf<Unit>()
        val value: Any? = when {
            // The type is always Unit, so this first branch always wins. One value is popped with
            // popUnit, and the nil check and pop branches below are never reached.
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }
            // A when stops at the first true test, so none of the typeOf comparisons from here on
            // is even computed for this target.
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
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int.Companion)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int.Companion).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String.Companion)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String.Companion)
            else -> error("cannot pop: $type")
        }
        // The Unit object returned by the first branch is what reaches this cast.
        return value as Unit
    }
}
