/*
 * Pops one value from the Lua stack and returns it as a nullable CharSequence, wherever a
 * no-argument reader function is expected. The expected type is fixed, so on a non-empty stack the
 * same branch always runs.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

// Reads a CharSequence from the Lua stack, choosing the pop routine by the expected type.
object CharSequenceCastStackReader : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // A flexible type spanning CharSequence and CharSequence? is built, so it equals none of
        // the exact types tested below and the branch falls to the classifier tests.
        val type = Reflection.platformType(
            typeOf<CharSequence>(),
            typeOf<CharSequence?>()
        )
        return when {
            // Never true for this reader, since the expected type is CharSequence.
            type == typeOf<Unit>() -> {
                popNil(Unit)
                Unit
            }
            // An empty stack gives null after popping a nil in place of the missing value.
            isStackEmpty() -> {
                popNil(Unit)
                null
            }
            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> {
                Boolean.popBoolean()
            }
            type == typeOf<Int?>() || type == typeOf<Int>() -> {
                Int.popInt()
            }
            type == typeOf<Float?>() || type == typeOf<Float>() -> {
                Float.popFloat()
            }
            type == typeOf<String?>() || type == typeOf<String>() -> {
                String.popString()
            }
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> {
                LuaTable.popTable()
            }
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> {
                LuaFunction.popFunction()
            }
            type.classifier == typeOf<Int?>().classifier -> {
                Int.popInt()
            }
            type.classifier == typeOf<Long?>().classifier -> {
                Int.popInt().toLong()
            }
            // The branch taken on a non-empty stack: the classifier is CharSequence, so a string
            // is popped and returned through the final cast.
            type.classifier == typeOf<CharSequence?>().classifier -> {
                String.popString()
            }
            type.classifier == typeOf<String?>().classifier -> {
                String.popString()
            }
            else -> {
                throw IllegalStateException("cannot pop: " + type)
            }
        } as CharSequence?
    }
}
