/*
 * Pops one value off LuaStack and hands it back as a LuaTable when invoked. A when chain checks
 * the fixed type LuaTable against candidate types in a set order, and the first true condition
 * runs its read. The table comes from LuaTable.read rather than from a LuaStack.pop overload. A
 * nil on top is caught first and popped with popNil.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

internal object LuaTableReaderC : () -> LuaTable {

    override fun invoke(): LuaTable {
        val type = when {
            // LuaTable and Unit are different types, so nothing is popped here and the nil test is
            // the first condition to look at the stack.
            typeOf<LuaTable>() == typeOf<Unit>() -> {
                LuaStack.popNil(Unit)
                Unit
            }
            // This runs before the type branches, so a nil top is popped with popNil and yields
            // null instead of reaching LuaTable.read.
            LuaStack.topIsNil() -> {
                LuaStack.popNil(Unit)
                null
            }
            typeOf<LuaTable>() == typeOf<Boolean?>() ||
                    typeOf<LuaTable>() == typeOf<Boolean>() -> {
                LuaStack.pop(Boolean)
            }
            typeOf<LuaTable>() == typeOf<Int?>() ||
                    typeOf<LuaTable>() == typeOf<Int>() -> {
                LuaStack.pop(Int)
            }
            typeOf<LuaTable>() == typeOf<Float?>() ||
                    typeOf<LuaTable>() == typeOf<Float>() -> {
                LuaStack.pop(Float)
            }
            typeOf<LuaTable>() == typeOf<String?>() ||
                    typeOf<LuaTable>() == typeOf<String>() -> {
                LuaStack.pop(String)
            }
            typeOf<LuaTable>() == typeOf<LuaTable?>() ||
                    typeOf<LuaTable>() == typeOf<LuaTable>() -> {
                // The branch reached for a non-nil top. Because of nullability typeOf<LuaTable>()
                // does not equal typeOf<LuaTable?>(), but it does equal typeOf<LuaTable>(), so
                // LuaTable.read() supplies the table.
                LuaTable.read()
            }
            typeOf<LuaTable>() == typeOf<LuaFunction?>() ||
                    typeOf<LuaTable>() == typeOf<LuaFunction>() -> {
                LuaFunction.read()
            }
            typeOf<LuaTable>().classifier == typeOf<Int?>().classifier -> {
                LuaStack.pop(Int)
            }
            typeOf<LuaTable>().classifier == typeOf<Long?>().classifier -> {
                LuaStack.pop(Int).toLong()
            }
            typeOf<LuaTable>().classifier == typeOf<CharSequence?>().classifier -> {
                LuaStack.pop(String)
            }
            typeOf<LuaTable>().classifier == typeOf<String?>().classifier -> {
                LuaStack.pop(String)
            }
            else -> {
                error("cannot pop: " + typeOf<LuaTable>())
            }
        }

        // When type is null from the nil branch, this cast to the non-null LuaTable throws, and
        // the nil has already been consumed.
        return type as LuaTable
    }

}
