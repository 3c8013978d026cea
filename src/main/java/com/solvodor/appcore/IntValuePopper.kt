package com.solvodor.appcore

import base.LuaNil
import readers.LuaValueReader
import types.LuaBooleanKind
import types.FloatKind
import types.IntKind
import types.TypeMatcher
import types.JavaTypes
import types.LuaStringKind

/**
 * Stateless reader. Inside read, the receiver is the Int type given to with, not the popper, so
 * every match tests that type.
 */
object IntValuePopper : LuaValueReader {

    // Pops the top Lua value, choosing the pop routine by the expected type, and casts it to Int.
    override fun read(): Any? = with(JavaTypes.fromClass(Int::class.java)) {
        when {
            // The LuaNil check runs before the empty-stack check, so a nil-typed request pops
            // LuaNil and returns it without looking at the stack.
            TypeMatcher.matches(this, JavaTypes.fromClass(LuaNil::class.java)) -> LuaNil.apply { popNil(LuaNil) }
            // On an empty stack the absent value is popped as LuaNil, and the branch yields null.
            isStackEmpty() -> { popNil(LuaNil); null }
            else -> when {
                // Boxed and primitive forms are tested as separate pairs. The first matching
                // branch wins, so branch order decides which pop routine runs.
                TypeMatcher.matches(this, JavaTypes.boxed(java.lang.Boolean::class.java)) -> popBoolean(LuaBooleanKind)
                TypeMatcher.matches(this, JavaTypes.fromClass(Boolean::class.java)) -> popBoolean(LuaBooleanKind)

                TypeMatcher.matches(this, JavaTypes.boxed(Integer::class.java)) -> popInt(IntKind)
                TypeMatcher.matches(this, JavaTypes.fromClass(Int::class.java)) -> popInt(IntKind)

                TypeMatcher.matches(this, JavaTypes.boxed(java.lang.Float::class.java)) -> popFloat(FloatKind)
                TypeMatcher.matches(this, JavaTypes.fromClass(Float::class.java)) -> popFloat(FloatKind)

                TypeMatcher.matches(this, JavaTypes.boxed(java.lang.String::class.java)) -> popString(LuaStringKind)
                TypeMatcher.matches(this, JavaTypes.fromClass(String::class.java)) -> popString(LuaStringKind)

                // Table and function branches pop their value from the stack through their
                // factory.
                TypeMatcher.matches(this, JavaTypes.boxed(LuaTable::class.java)) -> LuaTable.LuaTableFactory.pop()
                TypeMatcher.matches(this, JavaTypes.fromClass(LuaTable::class.java)) -> LuaTable.LuaTableFactory.pop()

                TypeMatcher.matches(this, JavaTypes.boxed(LuaFunction::class.java)) -> LuaFunction.LuaFunctionFactory.pop()
                TypeMatcher.matches(this, JavaTypes.fromClass(LuaFunction::class.java)) -> LuaFunction.LuaFunctionFactory.pop()

                // Raw-type checks run only after every exact match above has failed.
                TypeMatcher.matches(rawType(), JavaTypes.boxed(Int::class.javaObjectType).rawType()) -> popInt(IntKind)
                // The popped Int is widened, so 7 comes back as 7L.
                TypeMatcher.matches(rawType(), JavaTypes.boxed(Long::class.javaObjectType).rawType()) -> popInt(IntKind).toLong()

                TypeMatcher.matches(rawType(), JavaTypes.boxed(CharSequence::class.java).rawType()) -> popString(LuaStringKind)
                TypeMatcher.matches(rawType(), JavaTypes.boxed(String::class.java).rawType()) -> popString(LuaStringKind)

                else -> error("cannot pop: $this")
            }
        }
    } as Int
}
