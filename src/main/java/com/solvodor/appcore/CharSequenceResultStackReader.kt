package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

// Reads a CharSequence from the Lua stack, choosing the pop routine by the expected type.
object CharSequenceResultStackReader : () -> CharSequence? {
    /**
     * The when is one expression with a single cast at the end; an empty stack gives null after a
     * nil is popped.
     */
    override fun invoke(): CharSequence? {
        // A platform type never equals an exact String type, so reading depends on the classifier
        // test for CharSequence.
        val type = Reflection.platformType(
            typeOf<CharSequence>(),
            typeOf<CharSequence?>()
        )
        return when {
            type == typeOf<Unit>() -> {
                popNil(Unit)
                Unit
            }
            // This test comes after the Unit branch, which pops a value without looking at the
            // stack.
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
            // Classifier matching ignores nullability, so the platform type is popped as a String
            // here.
            type.classifier == typeOf<CharSequence?>().classifier -> {
                String.popString()
            }
            type.classifier == typeOf<String?>().classifier -> {
                String.popString()
            }
            else -> {
                // Reached only if the classifier matches none of the cases above; the type is
                // named in the message.
                throw IllegalStateException("cannot pop: " + type)
            }
        } as CharSequence?
    }
}
