/*
 * Pops one value off the Lua stack and returns it as an Int, through a() declared in a_2. klass
 * here comes from Int::class.javaObjectType, which is the boxed java.lang.Integer class rather
 * than the primitive int class. The when chain then tries its n_2.a tests in order, the first true
 * one chooses the pop, and that pop's result is cast to Int.
 */
package com.solvodor.core

import E1.q_2
import R1.a_2
import S1.c_2
import S1.i_2
import S1.m_2
import S1.n_2
import S1.u_2
import S1.w_2
import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable

object AtriumIntPopperD: a_2{
    override fun a(): Any {

        // тип значения, которое снимается со стека
        val klass = u_2.i(Int::class.javaObjectType)

        // The nil branch returns null and the Long branch returns a Long, so the as Int cast after
        // the chain throws for either of them, as it does for any result that is not an Int.
        return when {
            // Returns q_2.a after handing it to LuaStack.popNil. This test depends on klass alone.
            n_2.a(klass, u_2.i(q_2::class.java)) -> q_2.a.also { LuaStack.popNil(it) }
            // A nil on top is popped, and the branch yields null.
            LuaStack.isNilTop() -> LuaStack.popNil(q_2.a).run { null }
            n_2.a(klass, u_2.d(Boolean::class.javaObjectType)) -> LuaStack.popBoolean(c_2.a)
            n_2.a(klass, u_2.i(Boolean::class.java)) -> LuaStack.popBoolean(c_2.a)
            n_2.a(klass, u_2.d(Int::class.javaObjectType)) -> LuaStack.popInt(m_2.a)
            n_2.a(klass, u_2.i(Int::class.java)) -> LuaStack.popInt(m_2.a)
            n_2.a(klass, u_2.d(Float::class.javaObjectType)) -> LuaStack.popFloat(i_2.a)
            n_2.a(klass, u_2.i(Float::class.java)) -> LuaStack.popFloat(i_2.a)
            n_2.a(klass, u_2.d(String::class.java)) -> LuaStack.popString(w_2.a)
            n_2.a(klass, u_2.i(String::class.java)) -> LuaStack.popString(w_2.a)
            n_2.a(klass, u_2.d(LuaTable::class.java)) -> LuaTable.popper.pop()
            n_2.a(klass, u_2.i(LuaTable::class.java)) -> LuaTable.popper.pop()
            n_2.a(klass, u_2.d(LuaFunction::class.java)) -> LuaFunction.popper.pop()
            n_2.a(klass, u_2.i(LuaFunction::class.java)) -> LuaFunction.popper.pop()
            n_2.a(klass.b(), u_2.d(Int::class.javaObjectType).b()) -> LuaStack.popInt(m_2.a)
            n_2.a(klass.b(), u_2.d(Long::class.javaObjectType).b()) -> LuaStack.popInt(m_2.a).toLong()
            n_2.a(klass.b(), u_2.d(CharSequence::class.java).b()) -> LuaStack.popString(w_2.a)
            n_2.a(klass.b(), u_2.d(String::class.java).b()) -> LuaStack.popString(w_2.a)

            else -> error("cannot pop: $klass")
        } as Int
    }

}
