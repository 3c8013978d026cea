package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

// Reads a CharSequence from the Lua stack, choosing the pop routine by the expected type.
object CharSequenceValueStackReader : () -> CharSequence? {
    /**
     * Returns null on an empty stack after popping a nil; otherwise it pops one value
     * and reads it as a string.
     */
    override fun invoke(): CharSequence? {
        // A platform type equals neither String nor String?, so the classifier test for
        // CharSequence is the branch that reads this value.
        val type = Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())
        val value = when {
            type == typeOf<Unit>() -> {
                popNil(Unit)
                Unit
            }
            isStackEmpty() -> {
                popNil(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> Boolean.popBoolean()
            type == typeOf<Int?>() || type == typeOf<Int>() -> Int.popInt()
            type == typeOf<Float?>() || type == typeOf<Float>() -> Float.popFloat()
            type == typeOf<String?>() || type == typeOf<String>() -> String.popString()
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.popTable()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.popFunction()
            type.classifier == typeOf<Int?>().classifier -> Int.popInt()
            type.classifier == typeOf<Long?>().classifier -> Int.popInt().toLong()
            // The match is on the classifier alone, so nullability plays no part and the value is
            // popped as a String.
            type.classifier == typeOf<CharSequence?>().classifier -> String.popString()
            type.classifier == typeOf<String?>().classifier -> String.popString()
            else -> throw IllegalStateException("cannot pop: $type")
        }
        // Null from the empty stack passes this nullable cast; a value that is not a CharSequence
        // throws ClassCastException.
        return value as CharSequence?
    }
}
