/*
 * Pops one value from the Lua stack for a caller that expects no value back. It uses a fixed Unit
 * type descriptor and the same ordered branch chain as the table and Boolean poppers in this
 * package. The first branch whose TypeMatcher test succeeds decides which LuaStack or popper call
 * runs, and that result is cast to Unit. The empty-stack test sits behind the Unit test. The typed
 * branches below it read booleans, numbers, strings, tables or functions, and any of those
 * results, or null, fails the final Unit cast.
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

object NilPopper : ValuePopper {
    override fun pop(): Any {
        // Only this descriptor and the cast target differ from the other S1-based poppers.
        // Changing the descriptor moves the dispatch to a different branch without editing the
        // chain.
        val javaType = TypeFactory.typeOf(Unit::class.java)
        return when {
            // The Unit check comes before the empty check, so this popper never reads a typed
            // value: it pops one value and returns Unit, leaving the stack one entry shorter.
            TypeMatcher.matches(javaType, TypeFactory.typeOf(Unit::class.java)) -> Unit.also { LuaStack.popNil(it) }

            // empty stack: call popNil and let the cast below fail
            LuaStack.isEmpty() -> {
                // On an empty stack popNil is called, and the null result makes the final cast
                // to Unit throw.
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

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(LuaTable::class.java)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(LuaTable::class.java)
            ) -> LuaTable.popper.pop()

            TypeMatcher.matches(javaType, TypeFactory.boxedTypeOf(LuaFunction::class.java)) || TypeMatcher.matches(
                javaType,
                TypeFactory.typeOf(LuaFunction::class.java)
            ) -> LuaFunction.popper.pop()

            // These tests compare the rawType() of each descriptor and are reached only after all
            // the full-type tests above fail.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(Int::class.javaObjectType).rawType()
            ) -> LuaStack.popInteger(
                IntegerType
            )

            // The integer is widened with toLong, so 9 becomes 9L.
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

            // Descriptors that match nothing fall to the else below, which throws
            // IllegalStateException with the descriptor in its message.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(String::class.java).rawType()
            ) -> LuaStack.popString(
                StringType
            )

            else -> error("cannot pop: $javaType")
        } as Unit
    }
}
