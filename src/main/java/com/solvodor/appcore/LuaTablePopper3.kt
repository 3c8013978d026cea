/*
 * Pops the next value and returns it as a LuaTable, as a () -> LuaTable object. A Unit target is
 * handled before the when. Otherwise the when tests the no-value case, exact types and classifiers
 * in order, each with its own pop helper, and calls error for anything else. The result goes once
 * into popped, which has no initializer, so every branch must assign it or throw.
 */
package com.solvodor.appcore

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Pops the next Lua value, converting it according to the expected type.
public object LuaTablePopper3 : () -> LuaTable {
  override fun invoke(): LuaTable {
    // Fixed at non-null LuaTable, so the when reaches the LuaTable branch unless isNothing reports
    // no value.
    val expectedType: KType = typeOf<LuaTable>()
    val unitType: KType = typeOf<Unit>()
    val popped: Any?
    if (expectedType == unitType) {
      // Discard
      popped = Unit
      discard(Unit)
    } else {
      when {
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
        // The table is popped through the factory, so this branch consumes one stack value.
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
        expectedType.classifier == typeOf<CharSequence?>().classifier -> {
          popped = popString(String)
        }
        expectedType.classifier == typeOf<String?>().classifier -> {
          popped = popString(String)
        }
        else -> error("cannot pop: ${expectedType}")
      }
    }
    // If isNothing led to popped being null, this cast to non-null LuaTable throws.
    return popped as LuaTable
  }
}
