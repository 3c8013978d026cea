/*
 * Pops one Lua argument and returns it as a non-null String. This version checks for a nil top
 * value with LuaStack.isNil instead of checking for an empty stack. A fixed String KType is then
 * matched against exact type tests and classifier tests in order. The chosen branch pops once, and
 * its result is cast to kotlin.String.
 */
package com.solvodor.core

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

/**
 * It is declared public and typed as () -> String, so any caller that needs a string supplier can
 * use it.
 */
public object StringValuePopperB : () -> String {
    override fun invoke(): String {
        // The target type is fixed, so when the top is not nil the exact String branch below is
        // taken on every call.
        val typeValueString: KType = typeOf<String>()
        // Order of branches: nil is checked before the typed branches, so a nil top is popped, not read.
        return when {
            (typeValueString == typeOf<Unit>()) -> {
                // This Unit value shadows the outer KType of the same name inside this branch. It
                // is both the argument to popUnit and the branch result.
                val typeValueString = Unit
                LuaStack.popUnit(typeValueString)
                typeValueString
            }
            (LuaStack.isNil()) -> {
                // A nil top is popped and null is returned, which fails the non-null String cast.
                LuaStack.popUnit(Unit)
                null
            }
            (typeValueString == typeOf<Boolean?>() || typeValueString == typeOf<Boolean>()) -> {
                LuaStack.popBoolean(Boolean.Companion)
            }
            (typeValueString == typeOf<Int?>() || typeValueString == typeOf<Int>()) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueString == typeOf<Float?>() || typeValueString == typeOf<Float>()) -> {
                LuaStack.popFloat(Float.Companion)
            }
            (typeValueString == typeOf<String?>() || typeValueString == typeOf<String>()) -> {
                // String and String? both reach popString, and its result passes through the final
                // cast.
                LuaStack.popString(String.Companion)
            }
            (typeValueString == typeOf<LuaTable?>() || typeValueString == typeOf<LuaTable>()) -> {
                LuaTable.Companion.pop()
            }
            (typeValueString == typeOf<LuaFunction?>() || typeValueString == typeOf<LuaFunction>()) -> {
                LuaFunction.Companion.pop()
            }
            (typeValueString.classifier == typeOf<Int?>().classifier) -> {
                LuaStack.popInteger(Int.Companion)
            }
            (typeValueString.classifier == typeOf<Long?>().classifier) -> {
                // The Long case reads with popInteger and widens to Long, so the value comes from
                // the Int pop.
                LuaStack.popInteger(Int.Companion).toLong()
            }
            (typeValueString.classifier == typeOf<CharSequence?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            (typeValueString.classifier == typeOf<String?>().classifier) -> {
                LuaStack.popString(String.Companion)
            }
            else -> throw IllegalStateException("cannot pop: " + typeValueString)
        } as kotlin.String
    }
}
