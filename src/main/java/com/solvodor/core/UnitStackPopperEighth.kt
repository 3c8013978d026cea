package com.solvodor.core

import E1.q_2
import S1.c_2
import S1.i_2
import S1.m_2
import S1.n_2
import S1.u_2
import S1.w_2
import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import R1.a_2

object UnitStackPopperEighth : a_2<q_2> {
	// Stack pop specialised to the q_2 result type; a null result fails the final cast.
	override fun a(): q_2 {
		val type = u_2.i(q_2::class.java)

		return when {
			// The type is compared with the same expression it was built from, so the branches
			// below run only when n_2.a reports the two as different.
			n_2.a(type, u_2.i(q_2::class.java)) -> {
				LuaStack.popNil(q_2.a)
				q_2.a
			}
			// The nil is popped before the null result fails the cast, so the stack is one entry
			// shorter when this call throws.
			LuaStack.isNil() -> {
				LuaStack.popNil(q_2.a)
				null
			}
			n_2.a(type, u_2.d(Boolean::class.javaObjectType))
					|| n_2.a(type, u_2.i(Boolean::class.java)) -> {
				LuaStack.popBoolean(c_2.a)
			}
			n_2.a(type, u_2.d(Int::class.javaObjectType))
					|| n_2.a(type, u_2.i(Int::class.java)) -> {
				LuaStack.popInteger(m_2.a)
			}
			n_2.a(type, u_2.d(Float::class.javaObjectType))
					|| n_2.a(type, u_2.i(Float::class.java)) -> {
				LuaStack.popFloat(i_2.a)
			}
			n_2.a(type, u_2.d(String::class.java))
					|| n_2.a(type, u_2.i(String::class.java)) -> {
				LuaStack.popString(w_2.a)
			}
			n_2.a(type, u_2.d(LuaTable::class.java))
					|| n_2.a(type, u_2.i(LuaTable::class.java)) -> {
				LuaTable.pop()
			}
			n_2.a(type, u_2.d(LuaFunction::class.java))
					|| n_2.a(type, u_2.i(LuaFunction::class.java)) -> {
				LuaFunction.pop()
			}
			n_2.a(type.b(), u_2.d(Int::class.javaObjectType).b()) -> {
				LuaStack.popInteger(m_2.a)
			}
			// This is read through popInteger, so the Long only holds Int-range values; for
			// example, 7 comes back as 7L.
			n_2.a(type.b(), u_2.d(Long::class.javaObjectType).b()) -> {
				LuaStack.popInteger(m_2.a).toLong()
			}
			n_2.a(type.b(), u_2.d(CharSequence::class.java).b()) -> {
				LuaStack.popString(w_2.a)
			}
			n_2.a(type.b(), u_2.d(String::class.java).b()) -> {
				LuaStack.popString(w_2.a)
			}

			else -> {
				// This throws IllegalStateException, with the type in the message.
				error("cannot pop: $type")
			}
		} as q_2
	}
}
