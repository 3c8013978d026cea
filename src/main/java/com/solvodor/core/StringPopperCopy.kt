/*
 * Removes the top LuaStack value and returns it as a String. The target KType is built with typeOf
 * on each call and tested against each supported type in order, and the first match decides which
 * pop call runs. For String, a nil top is consumed by popNil and then fails the final cast, and
 * any other top is read by popString.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object StringPopperCopy : () -> String {
    override fun invoke(): String {
        val type: KType = typeOf<String>()
        val value: Any? = when {
            type == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }
                
            // The nil check must come after the Unit check and before the type branches. A nil top
            // is popped, and the branch yields null.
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
                
            // Nullable and non-null String are separate KTypes, so both are tested; the non-null
            // one is what this object supplies.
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
                
            else -> error("cannot pop: $type")
        }
        // On a nil top value is null, so this cast throws.
        return value as String
    }
}
