/*
 * Pops one value from the shared LuaStack and returns it as a LuaTable under the a_2<LuaTable>
 * contract. a() builds type from the LuaTable class. It then runs an if-else chain in which the
 * first branch whose n_2.a call is true chooses between LuaStack pops and the LuaTable or
 * LuaFunction companion pop. The object stores nothing, and the final non-null cast rejects
 * anything that is not a LuaTable.
 */
package com.solvodor.core

import E1.q_2

import S1.c_2
import S1.i_2
import S1.m_2
import S1.n_2
import S1.u_2
import S1.w_2

import lua.LuaStack
import lua.LuaFunction
import lua.LuaTable

import R1.a_2

object LuaTableStackPopperB: a_2<LuaTable> {
    override fun a(): LuaTable {
        // Every check below receives this value, and the LuaTable branch's second test uses the
        // same u_2.i(LuaTable::class.java) expression.
        val type = u_2.i(LuaTable::class.java)
        // Dispatch on the requested type; an empty stack yields null
        val value: Any? = if (n_2.a(type, u_2.i(q_2::class.java))) {
            // Tested before the empty-stack check, so popUnit runs and q_2.a reaches the LuaTable
            // cast even on an empty stack.
            LuaStack.popUnit(q_2.a)
            q_2.a
        } else if (LuaStack.isEmpty()) {
            // On an empty stack, popUnit is called and the branch yields null; the cast to the
            // non-null LuaTable below then throws.
            LuaStack.popUnit(q_2.a)
            null
        } else if (n_2.a(type, u_2.d(java.lang.Boolean::class.java)) || n_2.a(
                type,
                u_2.i(java.lang.Boolean.TYPE)
            )
        ) {
            LuaStack.pop(c_2.a)
        } else if (n_2.a(type, u_2.d(Integer::class.java)) || n_2.a(
                type,
                u_2.i(Integer.TYPE)
            )
        ) {
            LuaStack.pop(m_2.a)
        } else if (n_2.a(type, u_2.d(java.lang.Float::class.java)) || n_2.a(
                type,
                u_2.i(java.lang.Float.TYPE)
            )
        ) {
            LuaStack.pop(i_2.a)
        } else if (n_2.a(type, u_2.d(String::class.java)) || n_2.a(
                type,
                u_2.i(String::class.java)
            )
        ) {
            LuaStack.pop(w_2.a)
        } else if (n_2.a(type, u_2.d(LuaTable::class.java)) || n_2.a(
                type,
                u_2.i(LuaTable::class.java)
            )
        ) {
            // Reached only when the q_2 test fails, the stack is not empty, and the Boolean,
            // Integer, Float and String tests all failed.
            LuaTable.Companion.pop()
        } else if (n_2.a(type, u_2.d(LuaFunction::class.java)) || n_2.a(
                type,
                u_2.i(LuaFunction::class.java)
            )
        ) {
            LuaFunction.Companion.pop()
        } else if (n_2.a(type.b(), u_2.d(Integer::class.java).b())) {
            LuaStack.pop(m_2.a)
        } else if (n_2.a(type.b(), u_2.d(java.lang.Long::class.java).b())) {
            LuaStack.pop(m_2.a).toLong()
        } else if (n_2.a(type.b(), u_2.d(CharSequence::class.java).b())) {
            LuaStack.pop(w_2.a)
        } else if (n_2.a(type.b(), u_2.d(String::class.java).b())) {
            LuaStack.pop(w_2.a)
        } else {
            error("cannot pop: $type")
        }
        // Any value that is not a LuaTable, for instance the Long from the toLong branch, makes
        // this cast throw ClassCastException.
        return value as LuaTable
    }
}
