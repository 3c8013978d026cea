package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Reads one Lua value from the top of LuaStack as an Int. The type is fixed at typeOf<Int>(), so
 * the exact Int branch is the one that runs unless the top of the stack is nil.
 */
object IntegerPopper2 : () -> Int {
    override fun invoke(): Int {
        val type: KType = typeOf<Int>()
        val value: Any? = when {
            type == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }
            // The nil test comes before every type branch, so nil wins over any type. It pops the
            // nil, and the null it yields makes the Int cast throw.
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
            type.classifier == typeOf<CharSequence?>().classifier || type.classifier == typeOf<String?>().classifier ->
                LuaStack.popString(String)
            else ->
                error("cannot pop: $type")
        }
        // Non-null values reach this cast only from popInteger.
        return value as Int
    }
}
