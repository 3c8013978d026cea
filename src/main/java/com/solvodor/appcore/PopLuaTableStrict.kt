package com.solvodor.appcore

import kotlin.reflect.typeOf

/**
 * Reads one value as a non-null LuaTable, popped by LuaTable.factory. The type is fixed, so after
 * the nil check only the LuaTable branch runs.
 */
object PopLuaTableStrict : () -> LuaTable {
    override fun invoke(): LuaTable {
        val type = typeOf<LuaTable>()
        var result: Any? = null
        // Unit is tested before isNone, so a Unit request always consumes the slot.
        if (type == typeOf<Unit>()) {
            result = Unit
            popNil(Unit)
        } else if (isNone()) {
            // a nil value is discarded and read as null
            popNil(Unit)
        } else if (type == typeOf<Boolean?>() || type == typeOf<Boolean>()) {
            result = popBoolean(Boolean)
        } else if (type == typeOf<Int?>() || type == typeOf<Int>()) {
            result = popInt(Int)
        } else if (type == typeOf<Float?>() || type == typeOf<Float>()) {
            result = popFloat(Float)
        } else if (type == typeOf<String?>() || type == typeOf<String>()) {
            result = popLuaString(String)
        } else if (type == typeOf<LuaTable?>() || type == typeOf<LuaTable>()) {
            // The factory pops the table, and nothing typed is popped.
            result = LuaTable.factory.pop()
        } else if (type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>()) {
            result = LuaFunction.factory.pop()
        } else if (type.classifier == typeOf<Int?>().classifier) {
            result = popInt(Int)
        } else if (type.classifier == typeOf<Long?>().classifier) {
            result = popInt(Int).toLong()
        } else if (type.classifier == typeOf<CharSequence?>().classifier) {
            result = popLuaString(String)
        } else if (type.classifier == typeOf<String?>().classifier) {
            result = popLuaString(String)
        } else
            throw IllegalStateException("cannot pop: $type")
        // The nil branch leaves result null when it reaches this cast.
        return result as LuaTable
    }
}
