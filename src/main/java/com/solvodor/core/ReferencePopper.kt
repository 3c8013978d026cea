/*
 * Pops the value on top of the LuaStack as a LuaTable, returning null when that value is nil. The
 * constant type LuaTable? drives a when chain whose exact-type branch calls LuaTable.pop. The nil
 * check comes first and pops the nil. Its null result then passes the cast to the nullable
 * LuaTable type, so the caller must handle null.
 */
package com.solvodor.core

import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable
import kotlin.reflect.typeOf

object ReferencePopper : () -> LuaTable? {
    override fun invoke(): LuaTable? = run {
        // Making this nullable is what lets a nil come back as null instead of throwing.
        val type = typeOf<LuaTable?>()

        when {
            type == typeOf<Unit>() -> {
                LuaStack.popUnit(Unit)
                Unit
            }
            // This runs before the table branch, so a nil is popped here as a unit and never
            // passed to LuaTable.pop.
            LuaStack.isNil() -> {
                LuaStack.popUnit(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> LuaStack.popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> LuaStack.popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> LuaStack.popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> LuaStack.popString(String)
            // For LuaTable? this exact match is the branch taken, and the result comes from
            // LuaTable.pop rather than from a LuaStack method.
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // Fall back to matching the classifier alone
            type.classifier == typeOf<Int?>().classifier -> LuaStack.popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> LuaStack.popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> LuaStack.popString(String)
            type.classifier == typeOf<String?>().classifier -> LuaStack.popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as LuaTable?
    }
}
