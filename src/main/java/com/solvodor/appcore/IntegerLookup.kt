/*
 * Provides a function object that pops one value from the Lua stack for an Int result. The key t
 * comes from Integer.TYPE and is matched against per-class keys in order, the first match choosing
 * the pop call.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.u_2
import N1.w_2

object IntegerLookup : () -> Int {
  // Pops the top Lua stack value, read according to the requested type.
  override fun invoke(): Int {
    // Built with the same call as the second test of the Integer branch below.
    val t = u_2.i(Integer.TYPE)
    return when {
      // Checked first, so Unit requests pop nil without looking at the stack type.
      t == u_2.i(Unit::class.java) -> Unit.apply { popNil(this) }
      // A nil on top is popped and mapped to null before any type test, so every request other
      // than Unit consumes it.
      isNilNext() ->
        popNil(Unit).let { null }
      t == u_2.d(java.lang.Boolean::class.java) ||
        t == u_2.i(java.lang.Boolean.TYPE) ->
        popBoolean(c_2)
      t == u_2.d(Integer::class.java) || t == u_2.i(Integer.TYPE) ->
        popInt(m_2)
      t == u_2.d(java.lang.Float::class.java) || t == u_2.i(java.lang.Float.TYPE) ->
        popFloat(i_2)
      t == u_2.d(java.lang.String::class.java) || t == u_2.i(java.lang.String::class.java) ->
        popString(w_2)
      t == u_2.d(LuaTable::class.java) || t == u_2.i(LuaTable::class.java) ->
        LuaTable.pop()
      t == u_2.d(LuaReference::class.java) || t == u_2.i(LuaReference::class.java) ->
        LuaReference.pop()
      else ->
        when {
          t.b() == u_2.d(Integer::class.java).b() -> {
            popInt(m_2)
          }
          t.b() == u_2.d(java.lang.Long::class.java).b() -> {
            // Widens the result of the integer pop with toLong.
            popInt(m_2).toLong()
          }
          t.b() == u_2.d(CharSequence::class.java).b() -> {
            popString(w_2)
          }
          t.b() == u_2.d(java.lang.String::class.java).b() -> {
            popString(w_2)
          }
          else ->
            error("cannot pop: $t")
        }
    } as Int
  }
}
