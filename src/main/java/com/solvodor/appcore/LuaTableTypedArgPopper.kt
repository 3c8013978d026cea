/*
 * Pops one argument as a non-null LuaTable. The type tests are fixed for LuaTable, so only
 * isNone() varies between calls. A nil argument is consumed by popNil, and its null fails the
 * closing cast to non-null LuaTable, which throws. Any other argument reaches the exact LuaTable
 * test and is returned from LuaTable.pop().
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object LuaTableTypedArgPopper : () -> LuaTable {
    override fun invoke(): LuaTable {
        return (when {
            // This comparison with Unit is always false. It exists to keep the nil check ahead of
            // every typed branch.
            typeOf<LuaTable>() == typeOf<Unit>() -> { popNil(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { popNil(Unit); null }
            typeOf<LuaTable>() == typeOf<Boolean?>() -> popBoolean(Boolean.Companion)
            typeOf<LuaTable>() == typeOf<Boolean>() -> popBoolean(Boolean.Companion)
            typeOf<LuaTable>() == typeOf<Int?>() -> popInteger(Int.Companion)
            typeOf<LuaTable>() == typeOf<Int>() -> popInteger(Int.Companion)
            typeOf<LuaTable>() == typeOf<Float?>() -> popFloat(Float.Companion)
            typeOf<LuaTable>() == typeOf<Float>() -> popFloat(Float.Companion)
            typeOf<LuaTable>() == typeOf<String?>() -> popString(String.Companion)
            typeOf<LuaTable>() == typeOf<String>() -> popString(String.Companion)
            // Nullability is part of KType equality, so LuaTable does not equal LuaTable?, and
            // this branch is passed over.
            typeOf<LuaTable>() == typeOf<LuaTable?>() -> LuaTable.pop()
            // The exact LuaTable match pops the table from the stack with pop().
            typeOf<LuaTable>() == typeOf<LuaTable>() -> LuaTable.pop()
            typeOf<LuaTable>() == typeOf<LuaFunction?>() -> LuaFunction.pop()
            typeOf<LuaTable>() == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the type's class alone
            typeOf<LuaTable>().classifier == typeOf<Int?>().classifier -> popInteger(Int.Companion)
            typeOf<LuaTable>().classifier == typeOf<Long?>().classifier -> popInteger(Int.Companion).toLong()
            typeOf<LuaTable>().classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            typeOf<LuaTable>().classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${typeOf<LuaTable>()}")
        }) as LuaTable
    }
}
