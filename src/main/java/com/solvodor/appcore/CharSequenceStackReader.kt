package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

// Reads a CharSequence from the Lua stack, choosing the pop routine by the expected type.
object CharSequenceStackReader : () -> CharSequence? {
    /**
     * Returns null when the stack is empty, after popping a nil first, so the call consumes one
     * slot whether or not a value was there.
     */
    override fun invoke(): CharSequence? {
        // The platform type stands for a CharSequence of unknown nullability, so it never equals
        // typeOf<String>() or typeOf<String?>() and the exact-match branches are skipped.
        val type = Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())
        val value = when {
            type == typeOf<Unit>() -> {
                popNil(Unit)
                Unit
            }
            // The stack is checked only after the Unit test: a Unit read pops a value and never
            // looks at the stack.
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
            // A platform type still has CharSequence as its classifier, so this branch is the one
            // that reads a string for this reader.
            type.classifier == typeOf<CharSequence?>().classifier -> String.popString()
            type.classifier == typeOf<String?>().classifier -> String.popString()
            else -> throw IllegalStateException("cannot pop: $type")
        }
        // Every branch but the string ones and the empty-stack null gives a value that is not a
        // CharSequence, so this cast throws ClassCastException for them.
        return value as CharSequence?
    }
}
