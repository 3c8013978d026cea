/*
 * Pops one value from the Lua stack and returns it as a LuaTable, picking the pop call by testing
 * a fixed LuaTable type descriptor against a chain of candidate types in order. The first matching
 * branch either runs a LuaStack pop or hands off to LuaTable.popper or LuaFunction.popper. Its
 * result is then cast to LuaTable. An empty stack is caught before any typed branch, and a null or
 * non-table result makes the final cast throw. Apart from the descriptor, the emptiness test in
 * place of a nil test, and the cast target, the chain is the same as in BooleanPopper2.
 */
package com.solvodor.core

import R1.ValuePopper
import S1.BooleanType
import S1.FloatType
import S1.IntegerType
import S1.StringType
import S1.TypeFactory
import S1.TypeMatcher
import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable

object LuaTableResultPopper : ValuePopper {
    override fun pop(): Any {
        // This descriptor is built anew on each call but never changes, so the branch taken
        // depends only on what TypeMatcher reports and on whether the stack is empty.
        val javaType = TypeFactory.typeOf(LuaTable::class.java)
        return when {
            // The Unit branch is checked before emptiness; when it matches it pops one value and
            // yields Unit.
            TypeMatcher.matches(javaType, TypeFactory.typeOf(Unit::class.java)) -> Unit.also { LuaStack.popNil(it) }

            // empty stack: call popNil and let the cast below fail
            LuaStack.isEmpty() -> {
                // An empty stack gets popNil called, and the null result fails the LuaTable
                // cast, so an empty stack surfaces as an exception.
                LuaStack.popNil(Unit)
                null
            }

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(Boolean::class.javaObjectType)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(Boolean::class.java)
            ) -> LuaStack.popBoolean(BooleanType)

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(Int::class.javaObjectType)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(Int::class.java)
            ) -> LuaStack.popInteger(IntegerType)

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(Float::class.javaObjectType)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(Float::class.java)
            ) -> LuaStack.popFloat(FloatType)

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(String::class.java)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(String::class.java)
            ) -> LuaStack.popString(StringType)

            // For a LuaTable descriptor this branch hands the read to LuaTable.popper instead of
            // doing it here. Its result still goes through the LuaTable cast below.
            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(LuaTable::class.java)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(LuaTable::class.java)
            ) -> LuaTable.popper.pop()

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(LuaFunction::class.java)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(LuaFunction::class.java)
            ) -> LuaFunction.popper.pop()

            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(Int::class.javaObjectType).rawType()
            ) -> LuaStack.popInteger(
                IntegerType
            )

            // popInteger's result is widened with toLong, so 3 becomes 3L.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(Long::class.javaObjectType).rawType()
            ) -> LuaStack.popInteger(
                IntegerType
            ).toLong()

            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(CharSequence::class.java).rawType()
            ) -> LuaStack.popString(
                StringType
            )

            // When nothing matches, the else below throws IllegalStateException, and its message
            // includes the descriptor.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(String::class.java).rawType()
            ) -> LuaStack.popString(
                StringType
            )

            else -> error("cannot pop: $javaType")
        } as LuaTable
    }
}
