/*
 * Pops one value off the Lua stack and returns it as a nullable CharSequence for R1.a_2's a
 * method. A requested type is run through an ordered if/else chain, the first matching branch
 * chooses the pop call, and one nullable cast at the end yields the result.
 */
package com.solvodor.core

object TextValueReaderA : R1.a_2<CharSequence?> {
    override fun a(): CharSequence? {
        // Unlike the Int and LuaTable readers, the requested type is composed by S1.u_2.e from two
        // CharSequence types, and every branch compares against that combined value.
        val type: X1.h_2 = S1.u_2.e(S1.u_2.i(CharSequence::class.java), S1.u_2.d(CharSequence::class.java))
        var value: Any? = null

        // Pop whichever kind of value the requested type asks for; on nil the value stays null
        if (S1.n_2.a(type, S1.u_2.i(E1.q_2::class.java))) {
            value = E1.q_2.a
            lua.LuaStack.popUnit(value)
        }else if(lua.LuaStack.isNil()) {
            lua.LuaStack.popUnit(E1.q_2.a)
        }else if(S1.n_2.a(type, S1.u_2.d(Boolean::class.javaObjectType)) || S1.n_2.a(type, S1.u_2.i(Boolean::class.javaPrimitiveType!!))) {
            value = lua.LuaStack.popBoolean(S1.c_2.a)
        }else if(S1.n_2.a(type, S1.u_2.d(Int::class.javaObjectType)) || S1.n_2.a(type, S1.u_2.i(Int::class.javaPrimitiveType!!))  ) {
            value = lua.LuaStack.popInteger(S1.m_2.a)
        }else if(S1.n_2.a(type, S1.u_2.d(Float::class.javaObjectType)) || S1.n_2.a(type, S1.u_2.i(Float::class.javaPrimitiveType!!))) {
            value = lua.LuaStack.popFloat(S1.i_2.a)
        }else if(S1.n_2.a(type, S1.u_2.d(String::class.java)) || S1.n_2.a(type, S1.u_2.i(String::class.java))) {
            value = lua.LuaStack.popString(S1.w_2.a)
        }else if(S1.n_2.a(type, S1.u_2.d(lua.LuaTable::class.java)) || S1.n_2.a(type, S1.u_2.i(lua.LuaTable::class.java))) {
            value = lua.LuaTable.stackReader.pop()
        }else if(S1.n_2.a(type, S1.u_2.d(lua.LuaFunction::class.java)) || S1.n_2.a(type, S1.u_2.i(lua.LuaFunction::class.java))) {
            value = lua.LuaFunction.stackReader.pop()
        }else if(S1.n_2.a(type.b(), S1.u_2.d(Int::class.javaObjectType).b())) {
            value = lua.LuaStack.popInteger(S1.m_2.a)
        }else if(S1.n_2.a(type.b(), S1.u_2.d(Long::class.javaObjectType).b())) {
            value = lua.LuaStack.popInteger(S1.m_2.a).toLong()
        }else if(S1.n_2.a(type.b(), S1.u_2.d(CharSequence::class.java).b())) {
            value = lua.LuaStack.popString(S1.w_2.a)
        }else if(S1.n_2.a(type.b(), S1.u_2.d(String::class.java).b())) {
            value = lua.LuaStack.popString(S1.w_2.a)
        }else {
            throw IllegalStateException("cannot pop: $type")
        }

        // The nullable cast lets the null left by the nil branch come back as null; a popped value
        // that is not a CharSequence makes it throw.
        return value as CharSequence?
    }
}
