/*
 * Takes one value from the top of LuaStack and hands it back as an Int through invoke. A when
 * chain matches the fixed type Int against candidates in a set order, and the first branch whose
 * condition is true performs the pop. Nil on top is caught first and popped with popNil, so it
 * never reaches the typed pop.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

internal object IntValueReaderC2 : () -> Int {

    override fun invoke(): Int {
        val type = when {
            // This test is false, since Int is not Unit, so no value is taken here and the nil
            // test below is the first condition to query the stack.
            typeOf<Int>() == typeOf<Unit>() -> {
                LuaStack.popNil(Unit)
                Unit
            }
            // This is checked before any typed branch, so a nil on top never reaches a typed pop.
            // It is popped with popNil and the result is null.
            LuaStack.topIsNil() -> {
                LuaStack.popNil(Unit)
                null
            }
            typeOf<Int>() == typeOf<Boolean?>() ||
                    typeOf<Int>() == typeOf<Boolean>() -> {
                LuaStack.pop(Boolean)
            }
            typeOf<Int>() == typeOf<Int?>() ||
                    typeOf<Int>() == typeOf<Int>() -> {
                // The branch taken for a non-nil top. Nullability makes typeOf<Int>() unequal to
                // typeOf<Int?>(), while it does equal typeOf<Int>(), so one Int is popped.
                LuaStack.pop(Int)
            }
            typeOf<Int>() == typeOf<Float?>() ||
                    typeOf<Int>() == typeOf<Float>() -> {
                LuaStack.pop(Float)
            }
            typeOf<Int>() == typeOf<String?>() ||
                    typeOf<Int>() == typeOf<String>() -> {
                LuaStack.pop(String)
            }
            typeOf<Int>() == typeOf<LuaTable?>() ||
                    typeOf<Int>() == typeOf<LuaTable>() -> {
                LuaTable.read()
            }
            typeOf<Int>() == typeOf<LuaFunction?>() ||
                    typeOf<Int>() == typeOf<LuaFunction>() -> {
                LuaFunction.read()
            }
            typeOf<Int>().classifier == typeOf<Int?>().classifier -> {
                LuaStack.pop(Int)
            }
            typeOf<Int>().classifier == typeOf<Long?>().classifier -> {
                LuaStack.pop(Int).toLong()
            }
            typeOf<Int>().classifier == typeOf<CharSequence?>().classifier -> {
                LuaStack.pop(String)
            }
            typeOf<Int>().classifier == typeOf<String?>().classifier -> {
                LuaStack.pop(String)
            }
            else -> {
                error("cannot pop: " + typeOf<Int>())
            }
        }

        // A null from the nil branch makes this cast to non-null Int throw, and the nil has
        // already left the stack by then.
        return type as Int
    }

}
