package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.typeOf

/**
 * Reads a nullable CharSequence from the stack, returning null when the top is nil.
 */
object CharSequenceReader : () -> CharSequence? {
    override fun invoke(): CharSequence? {
        // platform type: a nil value comes back as null
        val type = Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())
        return when {
            type == typeOf<Unit>() -> Unit.also { popNil(Unit) }
            // On nil at top, the nil is popped and null is returned, which the nullable result type
            // accepts.
            isNilAtTop() -> {
                popNil(Unit)
                null
            }

            type == typeOf<Boolean?>() || type == typeOf<Boolean>() -> popBoolean(Boolean)
            type == typeOf<Int?>() || type == typeOf<Int>() -> popInt(Int)
            type == typeOf<Float?>() || type == typeOf<Float>() -> popFloat(Float)
            type == typeOf<String?>() || type == typeOf<String>() -> popString(String)
            type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() -> LuaTable.pop()
            type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() -> LuaFunction.pop()
            // otherwise match on the classifier alone
            type.classifier == typeOf<Int?>().classifier -> popInt(Int)
            type.classifier == typeOf<Long?>().classifier -> popInt(Int).toLong()
            // No exact check above names CharSequence, so a non-nil top reaches this classifier
            // match and is popped as a string.
            type.classifier == typeOf<CharSequence?>().classifier -> popString(String)
            type.classifier == typeOf<String?>().classifier -> popString(String)
            else -> throw IllegalStateException("cannot pop: $type")
        } as CharSequence?
    }

}
