/*
 * Removes one stack value and returns it as an Int. The pop helper is chosen by an ordered chain
 * of tests on t, which is derived from the primitive int class. Each typed test checks u_2.d and
 * u_2.i forms of a class, and the later tests compare t.b() results. The first test that holds
 * decides, a total miss throws, and the value is cast to Int.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.n_2
import N1.u_2
import N1.w_2

public data object LuaIntegerPopperE: () -> Int {
  override fun invoke(): Int {
    val t = u_2.i(kotlin.Int::class.javaPrimitiveType)
    // Pops the top Lua stack value, converted according to the requested type
    val value = let {
      if (n_2.a(t, u_2.i(Unit::class.java))) {
        // This test comes ahead of isNil, so a Unit request pops via popUnit and returns Unit even
        // over a nil.
        popUnit(Unit)
        Unit
      } else if (isNil()) {
        popUnit(Unit)
        // For any other request, a nil top is popped by popUnit and yields null.
        null
      } else if (
        n_2.a(t, u_2.d(Boolean::class.javaObjectType)) ||
        n_2.a(t, u_2.i(java.lang.Boolean.TYPE))
      ) popBoolean(c_2)
      else if (
        n_2.a(t, u_2.d(Int::class.javaObjectType)) ||
        n_2.a(t, u_2.i(kotlin.Int::class.javaPrimitiveType))
      ) popInt(m_2)
      else if (
        n_2.a(t, u_2.d(Float::class.javaObjectType)) ||
        n_2.a(t, u_2.i(java.lang.Float.TYPE))
      ) popFloat(i_2)
      else if (
        n_2.a(t, u_2.d(String::class.java)) ||
        n_2.a(t, u_2.i(String::class.java))
      ) popString(w_2)
      else if (
        n_2.a(t, u_2.d(LuaTable::class.java)) ||
        n_2.a(t, u_2.i(LuaTable::class.java))
      ) LuaTable.LuaTableFactory.pop()
      else if (
        n_2.a(t, u_2.d(LuaFunction::class.java)) ||
        n_2.a(t, u_2.i(LuaFunction::class.java))
      ) LuaFunction.LuaFunctionFactory.pop()
      else if (n_2.a(t.b(), u_2.d(Int::class.javaObjectType).b())) {
        popInt(m_2)
      } else if (n_2.a(t.b(), u_2.d(Long::class.javaObjectType).b())) {
        // For a Long request, the popInt result is widened, so 3 becomes 3L.
        popInt(m_2).toLong()
      } else if (n_2.a(t.b(), u_2.d(java.lang.CharSequence::class.java).b())) {
        popString(w_2)
      } else if (n_2.a(t.b(), u_2.d(String::class.java).b())) {
        popString(w_2)
      } else {
        throw IllegalStateException("cannot pop: $t")
      }
    }
    // Null from the nil branch, or any non-Int result, makes this cast throw.
    return value as Int
  }
}
