/*
 * Pops one Lua argument and returns it as a LuaTable. A fixed LuaTable KType is compared against
 * an ordered chain of exact type tests, then classifier tests. The matching branch performs a
 * single pop through LuaStack or a Lua companion, and the result is cast to the non-null LuaTable.
 */
package com.solvodor.core

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

/**
 * As a () -> LuaTable function object, it can be handed to code that expects a table supplier.
 */
object LuaTableArgPopper : () -> LuaTable {
    override fun invoke(): LuaTable {
        // Because the target is always LuaTable, the exact LuaTable test below is the branch taken
        // whenever the stack is not empty.
        val typeValueLuaTable1: KType = typeOf<LuaTable>()
        // Branch order matters: the empty-stack test comes before the type tests, so no typed pop
        // runs when the stack is empty.
        return (when {
            (typeValueLuaTable1 == typeOf<Unit>()) -> {
                val typeValueLuaTable2 = Unit
                LuaStack.popUnit(typeValueLuaTable2)
                typeValueLuaTable2
            }
            (LuaStack.isEmpty()) -> {
                // An empty stack calls popUnit and yields null, which the non-null LuaTable
                // cast rejects with an exception.
                LuaStack.popUnit(Unit)
                null
            }
            (typeValueLuaTable1 == typeOf<Boolean?>() || typeValueLuaTable1 == typeOf<Boolean>()) -> {
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeValueLuaTable1 == typeOf<Int?>() || typeValueLuaTable1 == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueLuaTable1 == typeOf<Float?>() || typeValueLuaTable1 == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeValueLuaTable1 == typeOf<String?>() || typeValueLuaTable1 == typeOf<String>()) -> {
                LuaStack.popString(String.Companion)
            }
            (typeValueLuaTable1 == typeOf<LuaTable?>() || typeValueLuaTable1 == typeOf<LuaTable>()) -> {
                // LuaTable and LuaTable? both match here. The value comes from the LuaTable
                // companion's pop rather than from a LuaStack method.
                LuaTable.Companion.pop()
            }
            (typeValueLuaTable1 == typeOf<LuaFunction?>() || typeValueLuaTable1 == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeValueLuaTable1.classifier == typeOf<Int?>().classifier) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueLuaTable1.classifier == typeOf<Long?>().classifier) -> {
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeValueLuaTable1.classifier == typeOf<CharSequence?>().classifier) -> {
                // The classifier tests match on class alone, so they accept nullable or
                // parameterized variants that the exact tests did not match. A CharSequence match
                // reads a string.
                LuaStack.popString(String.Companion)
            }
            (typeValueLuaTable1.classifier == typeOf<String?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: $typeValueLuaTable1")
        }) as LuaTable
    }
}
