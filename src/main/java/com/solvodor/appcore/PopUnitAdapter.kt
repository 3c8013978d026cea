/*
 * Calls release once per invocation through a stateless singleton usable as a no-argument function
 * returning Unit. invoke fixes the requested KClass to Unit, so the if-chain stops at its very
 * first test and hands Unit to release; the rest of the chain, with its emptiness check and typed
 * pops, follows the same layout as the other pop adapters.
 */
package com.solvodor.appcore

import kotlin.reflect.KClass

/**
 * With the type fixed to Unit, this releases the top value, so the stack shrinks by one on
 * every call.
 */
object PopUnitAdapter : () -> Unit {
    override fun invoke(): Unit {
        // A constant Unit means the opening test always succeeds, so the emptiness check and every
        // typed pop below are skipped.
        val type: KClass<*> = Unit::class
        return run {
            if (type == Unit::class) {
                // Unit.apply passes Unit to release via the function reference and returns its
                // receiver, so the value reaching the final cast is Unit and the cast succeeds.
                Unit.apply(::release)
            } else {
                // Because this emptiness check lies in the else branch, a Unit request calls
                // release without ever consulting isEmpty.
                if (isEmpty()) {
                    release(Unit)
                    // For other types, an empty stack is answered by releasing Unit and producing
                    // null.
                    null
                } else {
                    if (type == Boolean::class.javaObjectType.kotlin || type == Boolean::class) {
                        popBoolean(Boolean.Companion)
                    } else {
                        if (type == Int::class.javaObjectType.kotlin || type == Int::class) {
                            popInt(Int.Companion)
                        } else {
                            if (type == Float::class.javaObjectType.kotlin || type == Float::class) {
                                popFloat(Float.Companion)
                            } else {
                                if (type == String::class.javaObjectType.kotlin || type == String::class) {
                                    popString(String.Companion)
                                } else {
                                    if (type == LuaTable::class.javaObjectType.kotlin || type == LuaTable::class) {
                                        LuaTable.LuaTableFactory.pop()
                                    } else {
                                        if (type == LuaReference::class.javaObjectType.kotlin || type == LuaReference::class) {
                                            LuaReference.LuaFunctionFactory.pop()
                                        } else {
                                            // Fall back to matching by qualified class name
                                            if (type.qualifiedName == Int::class.javaObjectType.kotlin.qualifiedName) {
                                                popInt(Int.Companion)
                                            } else {
                                                if (type.qualifiedName == Long::class.javaObjectType.kotlin.qualifiedName) {
                                                    // A Long request pops an Int and widens it, keeping
                                                    // it within the Int range.
                                                    popInt(Int.Companion).toLong()
                                                } else {
                                                    if (type.qualifiedName == CharSequence::class.javaObjectType.kotlin.qualifiedName) {
                                                        popString(String.Companion)
                                                    } else {
                                                        if (type.qualifiedName == String::class.javaObjectType.kotlin.qualifiedName) {
                                                            popString(String.Companion)
                                                        } else {
                                                            // A type that none of the tests recognise ends here,
                                                            // with the type in the exception message.
                                                            throw IllegalStateException("cannot pop: $type")
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.let { 
         (it as Unit) 
        }
    }
}
