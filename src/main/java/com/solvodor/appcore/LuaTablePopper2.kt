/*
 * Reads one LuaTable off the Lua stack. The requested type t is built by u_2.i from LuaTable's
 * class and compared in turn with type values for Unit, Boolean, Int, Float, String, LuaTable and
 * LuaReference, each built by u_2.d or u_2.i, to pick a pop helper. The whole when result is cast
 * to LuaTable, so a null from the nil branch makes that cast throw.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.u_2
import N1.w_2

object LuaTablePopper2 : () -> LuaTable {
  // Pops the top Lua stack value, read according to the requested type.
  override fun invoke(): LuaTable {
    val t = u_2.i(LuaTable::class.java)
    return when {
      t == u_2.i(Unit::class.java) -> Unit.apply { popNil(this) }
      // Any nil on the stack is consumed here for every requested type except Unit.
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
      // The right-hand comparison here uses the same u_2.i call on LuaTable's class that built t,
      // so this is the branch the requested type is meant to reach.
      t == u_2.d(LuaTable::class.java) || t == u_2.i(LuaTable::class.java) ->
        LuaTable.pop()
      t == u_2.d(LuaReference::class.java) || t == u_2.i(LuaReference::class.java) ->
        LuaReference.pop()
      else ->
        when {
          t.b() == u_2.d(Integer::class.java).b() -> {
            popInt(m_2)
          }
          // A Long is read through popInt and widened with toLong, so it never holds more than an
          // Int range.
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
