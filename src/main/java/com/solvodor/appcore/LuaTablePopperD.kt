/*
 * Reads the next script-stack value for a caller expecting LuaTable. It walks an if-else chain
 * comparing the fixed type LuaTable against each supported type, and the first match wins. A
 * missing value is consumed before any type check. A present one goes through LuaTable.pop, and
 * the result is cast to LuaTable.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops the next Lua value as a non-null LuaTable.
object LuaTablePopperD : () -> LuaTable {
    override fun invoke(): LuaTable {
        val expectedType = typeOf<LuaTable>()
        // LuaTable never equals Unit, so this first branch is not taken.
        val value = if (expectedType == typeOf<Unit>()) {
            Unit.also { consume(it) }
        } else if (isNoValue()) {
            consume(Unit)
            null
        } else if (expectedType == typeOf<Boolean?>() || expectedType == typeOf<Boolean>()) {
            readBoolean(Boolean)
        } else if (expectedType == typeOf<Int?>() || expectedType == typeOf<Int>()) {
            readInt(Int)
        } else if (expectedType == typeOf<Float?>() || expectedType == typeOf<Float>()) {
            readFloat(Float)
        } else if (expectedType == typeOf<String?>() || expectedType == typeOf<String>()) {
            readString(String)
        } else if (expectedType == typeOf<LuaTable?>() || expectedType == typeOf<LuaTable>()) {
            // For the fixed expected type, this is the first type branch that matches, so a
            // present value is popped here.
            LuaTable.pop()
        } else if (expectedType == typeOf<LuaFunction?>() || expectedType == typeOf<LuaFunction>()) {
            LuaFunction.pop()
        } else if (expectedType.classifier == typeOf<Int?>().classifier) {
            readInt(Int)
        } else if (expectedType.classifier == typeOf<Long?>().classifier) {
            readInt(Int).toLong()
        } else if (expectedType.classifier == typeOf<CharSequence?>().classifier) {
            readString(String)
        } else if (expectedType.classifier == typeOf<String?>().classifier) {
            readString(String)
        } else {
            throw IllegalStateException("cannot pop: $expectedType")
        }
        return value as LuaTable
    }

}
