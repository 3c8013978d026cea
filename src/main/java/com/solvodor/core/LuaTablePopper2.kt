package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Returns a LuaTable for the fixed type typeOf<LuaTable>(). Unless the top is nil, the LuaTable
 * branch runs.
 */
object LuaTablePopper2 : () -> LuaTable {
    override fun invoke(): LuaTable {
        val type: KType = typeOf<LuaTable>()
        val value: Any? = when {
            type == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }
            // Runs before the type branches, so a nil top always lands here. It pops the nil and
            // gives null.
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
            // This branch pops the table with LuaTable.pop(), so the stack shrinks by one.
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() ->
                LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() ->
                LuaFunction.pop()
            // fallback: compare classifiers only, ignoring nullability
            type.classifier == typeOf<Int?>().classifier ->
                LuaStack.popInteger(Int)
            type.classifier == typeOf<Long?>().classifier ->
                LuaStack.popInteger(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier
                    || type.classifier == typeOf<String?>().classifier ->
                LuaStack.popString(String)
            else ->
                error("cannot pop: $type")
        }
        // Casting the nil branch's null to non-null LuaTable throws.
        return value as LuaTable
    }
}
