/*
 * Reads one Int by fixing the requested type to typeOf<Int>() and running it through an ordered
 * when chain, then casting the chosen branch's value to Int. The nil test comes before every typed
 * branch, so a nil is passed to popNil(Unit) before any typed pop is tried.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

object IntReader1 : () -> Int {
    override fun invoke(): Int {
        val type = typeOf<Int>()
        return when {
            type == typeOf<Unit>() -> Unit.also { popNil(Unit) }
            // On nil at top, the nil is popped and the branch yields null.
            isNilAtTop() -> {
                popNil(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> popBoolean(Boolean)
            // For type Int the Unit and Boolean tests fail first, so this is the branch taken and
            // popInt(Int) supplies the result.
            type == typeOf<Int?>() || type == typeOf<Int>() -> popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the classifier alone
            type.classifier == typeOf<Int?>().classifier -> popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
            type.classifier == typeOf<CharSequence?>().classifier -> popString(String)
            type.classifier == typeOf<String?>().classifier -> popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as Int
    }

}
