/*
 * Turns the next Lua value into a nullable CharSequence each time the object is invoked. The
 * expected type is a platform type spanning CharSequence and CharSequence?, a chain of type tests
 * picks the pop routine, and the result is cast to CharSequence?. Branches run in order, exact
 * types first, then classifier-only tests.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Pops the next Lua value, converting it according to the expected (platform) type.
public object LuaCharSequencePopper : () -> CharSequence? {
  override fun invoke(): CharSequence? {
    // platformType builds the flexible type from a non-null lower bound and a nullable upper
    // bound; the exact tests below name only Boolean, Int, Float, String, LuaTable and
    // LuaFunction, none of which has CharSequence as its class.
    val expectedType: KType = Reflection.platformType(typeOf<CharSequence>(), typeOf<CharSequence?>())
    val unitType: KType = typeOf<Unit>()
    val popped: Any?
    if (expectedType == unitType) {
      // Discard
      popped = Unit
      discard(Unit)
    } else {
      when {
        // An empty slot yields null, which the nullable cast at the end passes through as the
        // result.
        isNothing() -> {
          // Discard
          discard(Unit)
          popped = null
        }
        expectedType == typeOf<Boolean?>() || expectedType == typeOf<Boolean>() -> {
          popped = popBoolean(Boolean)
        }
        expectedType == typeOf<Int?>() || expectedType == typeOf<Int>() -> {
          popped = popInt(Int)
        }
        expectedType == typeOf<Float?>() || expectedType == typeOf<Float>() -> {
          popped = popFloat(Float)
        }
        expectedType == typeOf<String?>() || expectedType == typeOf<String>() -> {
          popped = popString(String)
        }
        expectedType == typeOf<LuaTable?>() || expectedType == typeOf<LuaTable>() -> {
          popped = LuaTable.LuaTableFactory.pop()
        }
        expectedType == typeOf<LuaFunction?>() || expectedType == typeOf<LuaFunction>() -> {
          popped = LuaFunction.LuaFunctionFactory.pop()
        }
        expectedType.classifier == typeOf<Int?>().classifier -> {
          popped = popInt(Int)
        }
        expectedType.classifier == typeOf<Long?>().classifier -> {
          popped = popInt(Int).toLong()
        }
        // Comparing only classifiers ignores nullability and flexibility, so CharSequence! lands
        // here and is read with popString.
        expectedType.classifier == typeOf<CharSequence?>().classifier -> {
          popped = popString(String)
        }
        expectedType.classifier == typeOf<String?>().classifier -> {
          popped = popString(String)
        }
        else -> error("cannot pop: ${expectedType}")
      }
    }
    return popped as CharSequence?
  }
}
