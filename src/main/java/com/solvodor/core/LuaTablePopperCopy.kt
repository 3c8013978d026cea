package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Same behaviour as LuaTablePopper2. The type is fixed, so the outcome depends only on whether the
 * top of LuaStack is nil.
 */
object LuaTablePopperCopy : () -> LuaTable {
    override fun invoke(): LuaTable {
        val type: KType = typeOf<LuaTable>()
        val value: Any? = when {
            type == typeOf<Unit>() ->
                Unit.also { LuaStack.popNil(it) }
            // Checked before the typed branches. A nil top is popped, so the stack shrinks by one,
            // and the branch yields null.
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
            // Taken for any non-nil top. It pops the table with LuaTable.pop().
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
        // Throws when value is null, which happens only after the nil branch.
        return value as LuaTable
    }
}
