/*
 * Provides a function object that pops the top Lua stack value for a LuaTable result. It matches a
 * key t built from LuaTable against keys for boolean, number, string, table and reference classes
 * in order, then falls back to comparing their b() values.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.u_2
import N1.w_2

object LuaTableLookup : () -> LuaTable {
  // Pops the top Lua stack value, read according to the requested type.
  override fun invoke(): LuaTable {
    // Matches the second test of the LuaTable branch below, which hands the read to LuaTable.pop.
    val t = u_2.i(LuaTable::class.java)
    return when {
      // The Unit request is checked ahead of nil, so nil is popped and Unit is returned.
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
          t.b() == u_2.d(Integer::class.java).b() -> {
            popInt(m_2)
          }
          // Long requests reuse the integer pop and widen its result, while an unmatched t raises
          // an error that names it.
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
    } as LuaTable
  }
}
