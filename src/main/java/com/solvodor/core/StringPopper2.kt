/*
 * Pops the top LuaStack value and returns it as a non-null String, using a when chain over the
 * fixed type String. A nil value is popped first and yields null. The closing cast to String then
 * throws a NullPointerException, so a caller gets either a string or an exception, with the nil
 * already removed from the stack.
 */
package com.solvodor.core

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable
import kotlin.reflect.typeOf

object StringPopper2 : () -> String {
    override fun invoke(): String = run {
        // This is non-nullable, so the cast at the end turns a nil into a NullPointerException.
        val type = typeOf<String>()

        when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            // The nil check is placed ahead of the String branch, so popString is never asked to
            // read a nil.
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> LuaStack.popFloat(Float)
            // This exact match is the branch taken for String. The value comes from popString and
            // passes the cast unchanged.
            type == typeOf<String?>() || type == typeOf<String>() -> LuaStack.popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // Fall back to matching the classifier alone
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as String
    }
}
