package com.solvodor.appcore

import kotlin.reflect.typeOf

/**
 * Reads a LuaTable. The type is fixed to LuaTable, so the nil check runs first.
 */
object LuaTableReaderB : () -> LuaTable {
    override fun invoke(): LuaTable {
        val type = typeOf<LuaTable>()
        return when {
            // Unit is tested before the nil check, so a Unit request would pop the top value
            // whatever it holds.
            type == typeOf<Unit>() -> Unit.also { popNil(Unit) }
            // On nil at top, the nil is popped and the branch yields null instead of a table.
            isNilAtTop() -> {
                popNil(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> popString(String)
            // This branch pops the table from the stack with LuaTable.pop().
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the classifier alone
            type.classifier == typeOf<Int?>().classifier -> popInt(Int)
            // Long is read through popInt and widened, so the value cannot exceed the Int range.
            // For example, 12 becomes 12L.
            type.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
            // A CharSequence request gets back the String that popString returns.
            type.classifier == typeOf<CharSequence?>().classifier -> popString(String)
            type.classifier == typeOf<String?>().classifier -> popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as LuaTable
    }

}
