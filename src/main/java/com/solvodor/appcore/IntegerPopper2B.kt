/*
 * Provides a function object that pops the top Lua stack value for an Int result. It chooses among
 * boolean, integer, float, string, table and reference pops by comparing a key t, made from
 * Integer.TYPE, in a fixed order.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.u_2
import N1.w_2

object IntegerPopper2B : () -> Int {
  // Pops the top Lua stack value, read according to the requested type.
  override fun invoke(): Int {
    // t is computed afresh on each call from a fixed class, so the choice of branch varies only
    // with the nil check.
    val t = u_2.i(Integer.TYPE)
    return when {
      // Tested before the nil check, so a Unit request always pops nil.
      t == u_2.i(Unit::class.java) -> Unit.apply { popNil(this) }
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
          // Fallback tests compare t.b() against each candidate's b(); if nothing matches, an
          // error naming t is raised.
          t.b() == u_2.d(Integer::class.java).b() -> {
            popInt(m_2)
          }
          t.b() == u_2.d(java.lang.Long::class.java).b() -> {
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
