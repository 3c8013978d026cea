/*
 * Pops one value from the Lua stack as a LuaTable, comparing kotlin.reflect KType values instead
 * of calling a type-matcher helper. The object is itself a no-argument function, so callers invoke
 * it directly. Because the type under test is fixed to LuaTable, a non-empty stack fails the Unit,
 * Boolean, Int, Float and String tests. It then lands in the LuaTable branch, which delegates to
 * LuaTable.Companion.pop().
 */
package com.solvodor.core

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

public object LuaTableValuePopper : () -> LuaTable {
    override fun invoke(): LuaTable {
        val typeValueLuaTable: KType = typeOf<LuaTable>()
        // The empty-stack test precedes every type test, so an empty stack never reaches a typed
        // pop.
        return when {
            (typeValueLuaTable == typeOf<Unit>()) -> {
                val typeValueLuaTable = Unit
                LuaStack.popUnit(typeValueLuaTable)
                typeValueLuaTable
            }
            (LuaStack.isEmpty()) -> {
                // On empty input popUnit is called and null reaches the non-null LuaTable cast,
                // which throws.
                LuaStack.popUnit(Unit)
                null
            }
            (typeValueLuaTable == typeOf<Boolean?>() || typeValueLuaTable == typeOf<Boolean>()) -> {
                // KType equality includes nullability, so typeOf<Boolean?>() and typeOf<Boolean>()
                // differ, and each branch compares against both forms.
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeValueLuaTable == typeOf<Int?>() || typeValueLuaTable == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueLuaTable == typeOf<Float?>() || typeValueLuaTable == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeValueLuaTable == typeOf<String?>() || typeValueLuaTable == typeOf<String>()) -> {
                LuaStack.popString(String.Companion)
            }
            (typeValueLuaTable == typeOf<LuaTable?>() || typeValueLuaTable == typeOf<LuaTable>()) -> {
                LuaTable.Companion.pop()
            }
            (typeValueLuaTable == typeOf<LuaFunction?>() || typeValueLuaTable == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeValueLuaTable.classifier == typeOf<Int?>().classifier) -> {
                // Classifier comparisons ignore nullability and type arguments and match by class
                // alone. They are reached only after every full comparison above fails.
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueLuaTable.classifier == typeOf<Long?>().classifier) -> {
                // The Int read is widened to Long, so 5 becomes 5L.
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeValueLuaTable.classifier == typeOf<CharSequence?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            (typeValueLuaTable.classifier == typeOf<String?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: " + typeValueLuaTable)
        } as LuaTable
    }
}
