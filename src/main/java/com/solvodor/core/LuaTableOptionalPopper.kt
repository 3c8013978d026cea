/*
 * Pops one LuaTable from LuaStack by testing a type fixed to non-null LuaTable against candidate
 * types in order, then casting the chosen branch's value to LuaTable. The Unit test fails, and the
 * empty-stack test comes next. On a non-empty stack, the first match is the LuaTable branch. Each
 * branch except else makes exactly one pop call, so one invoke never pops more than once.
 */
package com.solvodor.core

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

object LuaTableOptionalPopper : () -> LuaTable {
    override fun invoke(): LuaTable {
        // This is the non-null LuaTable type, so in the LuaTable branch it matches the
        // typeOf<LuaTable>() operand rather than the nullable one.
        val typeNullableValueLuaTable1: KType = typeOf<LuaTable>()
        // The empty-stack branch runs before the type branches, so an empty stack never reaches a
        // typed pop.
        return (when {
            (typeNullableValueLuaTable1 == typeOf<Unit>()) -> {
                val typeNullableValueLuaTable2 = Unit
                LuaStack.popUnit(typeNullableValueLuaTable2)
                typeNullableValueLuaTable2
            }
            (LuaStack.isEmpty()) -> {
                // Calling popUnit and returning null makes the non-null LuaTable cast below throw,
                // so an empty stack is not treated as optional.
                LuaStack.popUnit(Unit)
                null
            }
            (typeNullableValueLuaTable1 == typeOf<Boolean?>() || typeNullableValueLuaTable1 == typeOf<Boolean>()) -> {
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeNullableValueLuaTable1 == typeOf<Int?>() || typeNullableValueLuaTable1 == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeNullableValueLuaTable1 == typeOf<Float?>() || typeNullableValueLuaTable1 == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeNullableValueLuaTable1 == typeOf<String?>() || typeNullableValueLuaTable1 == typeOf<String>()) -> {
                LuaStack.popString(String.Companion)
            }
            (typeNullableValueLuaTable1 == typeOf<LuaTable?>() || typeNullableValueLuaTable1 == typeOf<LuaTable>()) -> {
                // A non-empty stack always reaches this branch, and whatever
                // LuaTable.Companion.pop returns goes straight to the final cast.
                LuaTable.Companion.pop()
            }
            (typeNullableValueLuaTable1 == typeOf<LuaFunction?>() || typeNullableValueLuaTable1 == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeNullableValueLuaTable1.classifier == typeOf<Int?>().classifier) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeNullableValueLuaTable1.classifier == typeOf<Long?>().classifier) -> {
                // A Long request reuses popInteger and widens the result with toLong, so a popped
                // 7 becomes 7L.
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeNullableValueLuaTable1.classifier == typeOf<CharSequence?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            (typeNullableValueLuaTable1.classifier == typeOf<String?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: $typeNullableValueLuaTable1")
        }) as LuaTable
    }
}
