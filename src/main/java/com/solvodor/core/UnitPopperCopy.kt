/*
 * Discards the top LuaStack entry for a caller expecting Unit. The fixed Unit type satisfies the
 * first branch, so each call goes straight to popNil, and the nil check and typed branches that
 * follow in the when do not run for this target. The result is always the Unit object.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object UnitPopperCopy : () -> Unit {
    override fun invoke(): Unit {
        val type: KType = typeOf<Unit>()
        // Branch order matters: if the nil check came first, a nil top would produce null and the
        // Unit cast at the end would throw.
        val value: Any? = when {
            // Every call pops one value. Calling it n times removes n entries from LuaStack.
            type == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }
            LuaStack.topIsNil() -> {
                LuaStack.popNil(Unit)
                null
            }
            type == typeOf<Boolean?>()
                    || type == typeOf<Boolean>() ->
                LuaStack.popBoolean(Boolean)
            type == typeOf<Int?>()
                    || type == typeOf<Int>() ->
                LuaStack.popInteger(Int)
            type == typeOf<Float?>()
                    || type == typeOf<Float>() ->
                LuaStack.popFloat(Float)
            type == typeOf<String?>()
                    || type == typeOf<String>() ->
                LuaStack.popString(String)
            type == typeOf<LuaTable?>()
                    || type == typeOf<LuaTable>() ->
                LuaTable.pop()
            type == typeOf<LuaFunction?>()
                    || type == typeOf<LuaFunction>() ->
                LuaFunction.pop()
            // fallback: compare classifiers only, ignoring nullability
            type.classifier == typeOf<Int?>().classifier ->
                LuaStack.popInteger(Int)
            type.classifier == typeOf<Long?>().classifier ->
                LuaStack.popInteger(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier
                    || type.classifier == typeOf<String?>().classifier ->
                LuaStack.popString(String)
            else -> error("cannot pop: $type")
        }
        // The cast cannot fail, because the only branch taken yields Unit.
        return value as Unit
    }
}
