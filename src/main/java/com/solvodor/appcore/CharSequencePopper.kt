/*
 * Provides a function object that pops one value from the Lua stack and returns it as
 * CharSequence?. A key t, derived from CharSequence, is compared against keys for several classes
 * in a fixed order, and the first match picks the pop routine, with nil and Unit handled ahead of
 * any type.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.u_2
import N1.w_2

object CharSequencePopper : () -> CharSequence? {
  // Pops the top Lua stack value, read according to the requested type.
  override fun invoke(): CharSequence? {
    // t is derived from CharSequence alone, so apart from the nil check the branch taken never
    // depends on the stack contents.
    val t = u_2.e(
      u_2.i(CharSequence::class.java),
      u_2.d(CharSequence::class.java)
    )
    return when {
      // This check precedes the nil check, so requesting Unit pops nil and yields Unit.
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
          // Reached when no exact test above matched; CharSequence and String both end in
          // popString.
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
    } as CharSequence?
  }
}
