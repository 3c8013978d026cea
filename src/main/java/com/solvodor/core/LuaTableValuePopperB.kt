/*
 * Implements ValuePopper for LuaTable: pop() removes one value from the Lua stack and returns it
 * cast to LuaTable. The pop call is chosen by testing a fixed Java type for LuaTable against known
 * types with TypeMatcher.matches, and the first test that holds decides. The exact tests try boxed
 * and plain forms of each type. The later tests compare rawType() of both sides instead.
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

object LuaTableValuePopperB : ValuePopper {
    override fun pop(): Any {
        // Built anew on each call; every branch compares against this same type.
        val javaType = TypeFactory.typeOf(LuaTable::class.java)
        return when {
            // This test runs before the empty check, so a request matched as Unit calls popNil
            // even on an empty stack.
            TypeMatcher.matches(javaType, TypeFactory.typeOf(Unit::class.java)) -> Unit.also { LuaStack.popNil(it) }

            // empty stack: call popNil and let the cast below fail
            LuaStack.isEmpty() -> {
                // An empty stack calls popNil and yields null; the cast to LuaTable then throws
                // instead of returning null.
                LuaStack.popNil(Unit)
                null
            }

            // Each exact test tries the boxed class first, then the plain one. A Kotlin Boolean
            // maps to either java.lang.Boolean (javaObjectType) or the primitive boolean (java).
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

            // Table values are not read here but delegated to the pop() of LuaTable.popper.
            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(LuaTable::class.java)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(LuaTable::class.java)
            ) -> LuaTable.popper.pop()

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(LuaFunction::class.java)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(LuaFunction::class.java)
            ) -> LuaFunction.popper.pop()

            // The remaining tests compare rawType() of both sides instead of the full types.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(Int::class.javaObjectType).rawType()
            ) -> LuaStack.popInteger(
                IntegerType
            )

            // A Long request reads an integer through IntegerType and widens it with toLong().
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(Long::class.javaObjectType).rawType()
            ) -> LuaStack.popInteger(
                IntegerType
            ).toLong()

            // CharSequence and String requests both read a Lua string through StringType.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(CharSequence::class.java).rawType()
            ) -> LuaStack.popString(
                StringType
            )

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
