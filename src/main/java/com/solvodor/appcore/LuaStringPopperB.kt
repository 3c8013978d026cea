/*
 * Removes one stack value and returns it as a CharSequence or null. t combines, through u_2.e, the
 * u_2.i and u_2.d forms of CharSequence, and an ordered list of tests on t selects the pop helper.
 * Unit and nil are handled first, then the class pairs, then the t.b() comparisons. A t that
 * matches nothing throws, and the result is cast to CharSequence?.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.n_2
import N1.u_2
import N1.w_2

public data object LuaStringPopperB: () -> CharSequence? {
  override fun invoke(): CharSequence? {
    val t = u_2.e(u_2.i(java.lang.CharSequence::class.java), u_2.d(CharSequence::class.java))
    // Pops the top Lua stack value, converted according to the requested type
    val value = let {
      if (n_2.a(t, u_2.i(Unit::class.java))) {
        // Placed before isNil, so a Unit request always pops through popUnit and yields Unit.
        popUnit(Unit)
        Unit
      } else if (isNil()) {
        popUnit(Unit)
        // Whatever type was requested, a nil top is popped by popUnit and becomes null.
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
        popInt(m_2).toLong()
      } else if (n_2.a(t.b(), u_2.d(java.lang.CharSequence::class.java).b())) {
        // Both this CharSequence test and the String test below route to popString.
        popString(w_2)
      } else if (n_2.a(t.b(), u_2.d(String::class.java).b())) {
        popString(w_2)
      } else {
        throw IllegalStateException("cannot pop: $t")
      }
    }
    // Null is accepted by this nullable cast, but any other result must be a CharSequence or the
    // cast throws.
    return value as CharSequence?
  }
}
