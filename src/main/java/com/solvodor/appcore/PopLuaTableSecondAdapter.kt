/*
 * Reads one value from the value stack and returns it as a LuaTable, following the same steps as
 * PopLuaTableAdapter, through a stateless singleton usable as a no-argument LuaTable function.
 * invoke matches a fixed KClass against an if-chain, lets the branch for that type fetch the
 * value, and casts the result to LuaTable at the end.
 */
package com.solvodor.appcore

import kotlin.reflect.KClass

object PopLuaTableSecondAdapter : () -> LuaTable {
    override fun invoke(): LuaTable {
        // Each call therefore follows one path: after the Unit test fails and a non-empty stack
        // passes the emptiness check, the Boolean, Int, Float and String tests miss and the
        // LuaTable test matches.
        val type: KClass<*> = LuaTable::class
        return run {
            // A Unit request would take this branch, handing Unit to release through the function
            // reference and producing Unit.
            if (type == Unit::class) {
                Unit.apply(::release)
            } else {
                // An empty stack is released as nil and yields null, so the cast below throws a cast
                // exception for the caller.
                if (isEmpty()) {
                    release(Unit)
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
                                        // LuaTable.LuaTableFactory.pop supplies the table here;
                                        // both the boxed and the plain class objects select this
                                        // branch.
                                        LuaTable.LuaTableFactory.pop()
                                    } else {
                                        if (type == LuaReference::class.javaObjectType.kotlin || type == LuaReference::class) {
                                            LuaReference.LuaFunctionFactory.pop()
                                        } else {
                                            // Fall back to matching by qualified class name
                                            if (type.qualifiedName == Int::class.javaObjectType.kotlin.qualifiedName) {
                                                // The name comparison runs only after every KClass
                                                // equality test has failed, so a class object
                                                // unequal to Int::class yet reporting the same
                                                // qualified name still yields an Int.
                                                popInt(Int.Companion)
                                            } else {
                                                if (type.qualifiedName == Long::class.javaObjectType.kotlin.qualifiedName) {
                                                    popInt(Int.Companion).toLong()
                                                } else {
                                                    if (type.qualifiedName == CharSequence::class.javaObjectType.kotlin.qualifiedName) {
                                                        popString(String.Companion)
                                                    } else {
                                                        if (type.qualifiedName == String::class.javaObjectType.kotlin.qualifiedName) {
                                                            popString(String.Companion)
                                                        } else {
                                                            // Final fallback: a type that no test recognised is
                                                            // reported with its name in the exception.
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
         (it as LuaTable) 
        }
    }
}
