/*
 * Reads a single Int off LuaStack by running a fixed KType, here Int, through a when chain that
 * maps Kotlin types to pop calls. Control passes the Unit test, then the emptiness test, and for a
 * non-empty stack stops at the Int branch, whose LuaStack.pop(Int) result becomes the return
 * value. Because the emptiness test sits ahead of every typed branch, no typed pop runs on an
 * empty stack.
 */
package com.solvodor.core

import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable
import kotlin.reflect.typeOf

object PopIntAction2 : () -> Int {
        override fun invoke(): Int {
            // Exact KType comparison includes the nullable marker, which is why each exact branch
            // lists both the plain and the nullable form.
            val type = typeOf<Int>()
            val result: Any? = when {
                type == typeOf<Unit>() -> {
                    LuaStack.popNil(Unit)
                    Unit
                }
                // When the stack is empty this calls popNil and yields null; the non-null Int cast
                // at the end then fails.
                LuaStack.isEmpty() -> {
                    LuaStack.popNil(Unit)
                    null
                }
                type == typeOf<Boolean?>()
                        || type == typeOf<Boolean>() -> {
                    LuaStack.pop(Boolean)
                }
                // This is the branch taken for the Int type on a non-empty stack.
                type == typeOf<Int?>()
                        || type == typeOf<Int>() -> {
                    LuaStack.pop(Int)
                }
                type == typeOf<Float?>()
                        || type == typeOf<Float>() -> {
                    LuaStack.pop(Float)
                }
                type == typeOf<String?>()
                        || type == typeOf<String>() -> {
                    LuaStack.pop(String)
                }
                type == typeOf<LuaTable?>()
                        || type == typeOf<LuaTable>() -> {
                    LuaTable.pop()
                }
                type == typeOf<LuaFunction?>()
                        || type == typeOf<LuaFunction>() -> {
                    LuaFunction.pop()
                }
                // Fall back to comparing classifiers only
                type.classifier == typeOf<Int?>().classifier -> {
                    LuaStack.pop(Int)
                }
                type.classifier == typeOf<Long?>().classifier -> {
                    LuaStack.pop(Int).toLong()
                }
                type.classifier == typeOf<CharSequence?>().classifier -> {
                    LuaStack.pop(String)
                }
                type.classifier == typeOf<String?>().classifier -> {
                    LuaStack.pop(String)
                }
                else -> {
                    error("cannot pop: $type")
                }
            }
            return result as Int
        }
    }
