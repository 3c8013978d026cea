/*
 * Reads one String by running the fixed type typeOf<String>() through an ordered when chain and
 * casting the chosen branch's value to String. The nil test comes before the typed tests, so a nil
 * at the top is taken by popNil(Unit) instead of by popString.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object StringReader : () -> String {
    override fun invoke(): String {
        val type = typeOf<String>()
        return when {
            type == typeOf<Unit>() -> Unit.also { popNil(Unit) }
            // On nil at top, the nil is popped and the branch yields null.
            isNilAtTop() -> {
                popNil(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> popFloat(Float)
            // Traced for type String: the Unit, Boolean, Int and Float tests fail and this one
            // matches, so popString(String) supplies the value.
            type == typeOf<String?>() || type == typeOf<String>() -> popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the classifier alone
            type.classifier == typeOf<Int?>().classifier -> popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> popString(String)
            type.classifier == typeOf<String?>().classifier -> popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as String
    }

}
