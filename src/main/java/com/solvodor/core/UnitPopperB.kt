/*
 * Pops one LuaStack entry and returns Unit. The target type is Unit, so the first when branch
 * matches on every call, and popNil runs without a prior topIsNil check. Whatever popNil does with
 * a non-nil top decides the outcome, since no later branch is consulted.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object UnitPopperB : () -> Unit {
    override fun invoke(): Unit {
        val type: KType = typeOf<Unit>()
        // In the first branch, also passes Unit to popNil as its argument and then yields Unit
        // itself as the branch value.
        val value: Any? = when {
            // Pops one value, so each call shrinks the stack by one. Its result is Unit itself.
            type == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }

            LuaStack.topIsNil() -> {
                LuaStack.popNil(Unit)
                null
            }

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
        // value is the Unit returned by also, so this cast succeeds and the function returns
        // normally once popNil does.
        return value as Unit
    }
}
