/*
 * Builds the expected result type with typeOf and picks a popping routine from it. The type is
 * fixed as Unit, so the first test matches, popNil is called with Unit and Unit is returned; isNil
 * is never called on this path.
 */
package com.solvodor.appcore

import kotlin.reflect.typeOf

// Pops a Unit result off the Lua stack.
object LuaStackPopper5 : () -> Unit {
    override fun invoke(): Unit {
        // typeOf gives the full KType, so the == tests below also compare nullability.
        val type = typeOf<Unit>()
        val ret: Any?
        if (type == typeOf<Unit>()) {
            ret = Unit
            // Unit is handed to popNil before the method returns, so this call is the only Lua
            // stack step this path makes.
            popNil(ret)
        }else if(isNil()) {
            popNil(Unit)
            ret = null
        }else if (type == typeOf<Boolean?>()
            || type == typeOf<Boolean>()) {
            ret = popBoolean(Boolean)
        } else if (type == typeOf<Int?>()
            || type == typeOf<Int>()) {
            ret = popInt(Int)
        } else if (type == typeOf<Float?>()
            || type == typeOf<Float>()) {
            ret = popFloat(Float)
        } else if (type == typeOf<String?>()
            || type == typeOf<String>()) {
            ret = popString(String)
        } else if (type == typeOf<LuaTable?>()
            || type == typeOf<LuaTable>()) {
            ret = LuaTable.pop()
        } else if (type == typeOf<LuaFunction?>()
            || type == typeOf<LuaFunction>()) {
            ret = LuaFunction.pop()
        } else if (type.classifier == typeOf<Int?>().classifier) {
            ret = popInt(Int)
        } else if (type.classifier == typeOf<Long?>().classifier) {
            ret = popInt(Int).toLong()
        } else if (type.classifier == typeOf<CharSequence?>().classifier) {
            ret = popString(String)
        } else if (type.classifier == typeOf<String?>().classifier) {
            ret = popString(String)
        } else {
            throw IllegalStateException("cannot pop: $type")
        }
        // The cast succeeds because ret holds the Unit set in the first branch.
        return ret as Unit
    }
}
