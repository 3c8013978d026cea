/*
 * Pops the top LuaStack entry as an Int. The target type is fixed to Int, so a non-nil top always
 * goes through popInteger, while a nil top is popped but then fails the cast. The when is the same
 * dispatch table used for every target type, so only the Unit check, the nil check and the Int
 * branch can decide the result here.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object IntegerPopperCopy : () -> Int {
    override fun invoke(): Int {
        val t: KType = typeOf<Int>()
        val value: Any? = when {
            t == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }
            // This branch sits above the typed branches, so a nil on top is handled for every
            // type. It pops the nil, then yields null.
            LuaStack.topIsNil() -> {
                LuaStack.popNil(Unit)
                null
            }
            t == typeOf<Boolean?>()
                    || t == typeOf<Boolean>() ->
                LuaStack.popBoolean(Boolean)
            t == typeOf<Int?>()
                    || t == typeOf<Int>() ->
                LuaStack.popInteger(Int)
            t == typeOf<Float?>()
                    || t == typeOf<Float>() ->
                LuaStack.popFloat(Float)
            t == typeOf<String?>()
                    || t == typeOf<String>() ->
                LuaStack.popString(String)
            t == typeOf<LuaTable?>()
                    || t == typeOf<LuaTable>() ->
                LuaTable.pop()
            t == typeOf<LuaFunction?>()
                    || t == typeOf<LuaFunction>() ->
                LuaFunction.pop()
            // fallback: compare classifiers only, ignoring nullability
            t.classifier == typeOf<Int?>().classifier ->
                LuaStack.popInteger(Int)
            t.classifier == typeOf<Long?>().classifier ->
                LuaStack.popInteger(Int).toLong()
            t.classifier == typeOf<CharSequence?>().classifier
                    || t.classifier == typeOf<String?>().classifier ->
                LuaStack.popString(String)
            else -> error("cannot pop: $t")
        }
        // A nil top leaves value null here, so the cast throws after the nil has already been
        // popped; the stack is one entry shorter in both outcomes.
        return value as Int
    }
}
