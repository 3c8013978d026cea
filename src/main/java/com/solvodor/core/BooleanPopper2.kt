/*
 * Reads one value off the Lua stack and returns it as a Boolean, choosing the pop call by testing
 * a fixed Boolean type descriptor against an ordered list of candidate types. The branches are
 * tried top to bottom, and the first match decides which LuaStack or popper call runs. A nil on
 * top is handled before any typed pop. Whatever the chosen branch yields is cast to Boolean at the
 * end, so any other result, null included, ends in an exception.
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

object BooleanPopper2: ValuePopper {
    override fun pop(): Any {
        // The descriptor is the same on every call, so for a given stack top the same branch is
        // chosen each time.
        val javaType = TypeFactory.typeOf(Boolean::class.java)
        return when {
            // This branch only fires for a Unit type; it pops the top value and yields Unit.
            TypeMatcher.matches(javaType, TypeFactory.typeOf(Unit::class.java)) -> Unit.also { LuaStack.popNil(it) }

            // nil on top: pop it and let the cast below fail
            LuaStack.isNil() -> {
                // When the top is nil, it is popped and null flows to the cast, which then throws
                // rather than producing false.
                LuaStack.popNil(Unit)
                null
            }

            // Each typed branch accepts either the boxed or the plain form of its type, so either
            // kind of descriptor leads to the same pop call.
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

            // From here the tests compare rawType() results only, and they are reached only when
            // none of the full-type tests above matched.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(Int::class.javaObjectType).rawType()
            ) -> LuaStack.popInteger(
                IntegerType
            )

            // The integer read from the stack is widened, so a popped 7 comes back as 7L.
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

            // CharSequence is tested first, so a descriptor matching both raw types takes the
            // branch above, though both read with popString. If nothing matches, the else below
            // throws IllegalStateException naming the descriptor.
            TypeMatcher.matches(
                javaType.rawType(),
                TypeFactory.boxedTypeOf(String::class.java).rawType()
            ) -> LuaStack.popString(
                StringType
            )

            else -> error("cannot pop: $javaType")
        } as Boolean
    }
}
