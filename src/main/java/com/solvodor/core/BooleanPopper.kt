/*
 * Pops one Lua value off LuaStack and returns it as a Boolean. The target type is fixed by typeOf,
 * so each call takes either the nil branch or the Boolean branch, and the result is then cast. A
 * nil on top is popped and the call throws, so the caller loses that stack entry either way.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object BooleanPopper : () -> Boolean {
    override fun invoke(): Boolean {
        val type: KType = typeOf<Boolean>()
        val value: Any? = when {
            type == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }

            // The nil check must precede the typed branches. Otherwise a nil on top would be
            // passed to popBoolean. Here it pops the nil and yields null.
            LuaStack.topIsNil() -> {
                LuaStack.popNil(Unit)
                null
            }

            // KType equality includes nullability, so Boolean and Boolean? are tested separately;
            // for this object the non-nullable form is the one that matches.
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() ->
                LuaStack.popBoolean(Boolean)

            type == typeOf<Int?>() || type == typeOf<Int>() ->
                LuaStack.popInteger(Int)

            type == typeOf<Float?>() || type == typeOf<Float>() ->
                LuaStack.popFloat(Float)

            type == typeOf<String?>() || type == typeOf<String>() ->
                LuaStack.popString(String)

            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() ->
                LuaTable.pop()

            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() ->
                LuaFunction.pop()

            // fallback: compare classifiers only, ignoring nullability
            type.classifier == typeOf<Int?>().classifier ->
                LuaStack.popInteger(Int)

            type.classifier == typeOf<Long?>().classifier ->
                LuaStack.popInteger(Int).toLong()

            type.classifier == typeOf<CharSequence?>().classifier ||
                    type.classifier == typeOf<String?>().classifier ->
                LuaStack.popString(String)

            else ->
                error("cannot pop: $type")
        }
        // A null from the nil branch makes this cast throw instead of returning a Boolean.
        return value as Boolean
    }
}
