/*
 * Pops one value off the Lua stack for a caller that expects a LuaTable, with javaType built from
 * LuaTable::class.java. Nil is popped either for a Unit expectation or when isNoneOnStack()
 * reports an empty slot. Otherwise the code walks direct levels for Boolean, Int, Float, String,
 * LuaTable and LuaFunction, then .b() comparisons for Int, Long, CharSequence and String. The
 * first passing test runs a single pop call, and its value is returned as LuaTable. If nothing
 * passes, an IllegalStateException is thrown and no pop function runs.
 */
package com.solvodor.appcore

import N1.c_2
import N1.i_2
import N1.m_2
import N1.n_2
import N1.u_2
import N1.w_2

// Pops a value from the Lua stack, picking the pop function by the expected type.
object TableFromStackReader : () -> LuaTable {
    /**
     * invoke takes no arguments because the expected type is fixed inside, so isNoneOnStack() is
     * the only stack check made before a pop.
     */
    override fun invoke(): LuaTable {
        val javaType = u_2.i(LuaTable::class.java)
        // Unit is checked ahead of isNoneOnStack(), so a Unit expectation pops nil without
        // consulting the stack.
        if (n_2.a(
                javaType,
                u_2.i(Unit::class.java)
            )
        ) {
            val nil = Unit
            popNil(nil)
            return nil as LuaTable
        } else if (isNoneOnStack()) {
            // An empty slot is popped as nil here, so this path never reaches the typed pop
            // functions below.
            popNil(Unit)
            return null as LuaTable
        } else if (!(n_2.a(
                javaType,
                u_2.d(Boolean::class.javaObjectType)
            ) || n_2.a(
                javaType,
                u_2.i(Boolean::class.java)
            ))
        ) {
            // Each direct level, starting with Int, is entered only if every level above it
            // missed. A match on the u_2.d form or the u_2.i form jumps to that level's else
            // branch.
            if (!(n_2.a(
                    javaType,
                    u_2.d(Int::class.javaObjectType)
                ) || n_2.a(
                    javaType,
                    u_2.i(Int::class.java)
                ))
            ) {
                if (!(n_2.a(
                        javaType,
                        u_2.d(Float::class.javaObjectType)
                    ) || n_2.a(
                        javaType,
                        u_2.i(Float::class.java)
                    ))
                ) {
                    if (!(n_2.a(
                            javaType,
                            u_2.d(String::class.java)
                        ) || n_2.a(
                            javaType,
                            u_2.i(String::class.java)
                        ))
                    ) {
                        // The LuaTable level passes the same class to u_2.d and u_2.i and is
                        // entered only after Boolean, Int, Float and String have all missed.
                        if (!(n_2.a(
                                javaType,
                                u_2.d(LuaTable::class.java)
                            ) || n_2.a(
                                javaType,
                                u_2.i(LuaTable::class.java)
                            ))
                        ) {
                            if (!(n_2.a(
                                    javaType,
                                    u_2.d(LuaFunction::class.java)
                                ) || n_2.a(
                                    javaType,
                                    u_2.i(LuaFunction::class.java)
                                ))
                            ) {
                                // The .b() fallback runs only after every direct level misses, and
                                // it checks Int, then Long, CharSequence and String.
                                if (n_2.a(
                                        javaType.b(),
                                        u_2.d(Int::class.javaObjectType).b()
                                    )
                                ) {
                                    return popIntKind(m_2.a) as LuaTable
                                } else if (n_2.a(
                                        javaType.b(),
                                        u_2.d(Long::class.javaObjectType).b()
                                    )
                                ) {
                                    // Long reuses the int-kind pop and widens the result with
                                    // toLong(), because there is no separate long pop.
                                    return popIntKind(m_2.a).toLong() as LuaTable
                                } else if (n_2.a(
                                        javaType.b(),
                                        u_2.d(CharSequence::class.java).b()
                                    )
                                ) {
                                    return popStringKind(w_2.a) as LuaTable
                                } else if (n_2.a(
                                        javaType.b(),
                                        u_2.d(String::class.java).b()
                                    )
                                ) {
                                    return popStringKind(w_2.a) as LuaTable
                                } else {
                                    // Every test has failed at this point, so no pop function runs
                                    // and the message reports javaType.
                                    throw IllegalStateException("cannot pop: $javaType")
                                }
                            } else {
                                // LuaFunction is popped through its factory's pop(), in the same
                                // way LuaTable uses its own factory in the next branch.
                                return LuaFunction.factory.pop() as LuaTable
                            }
                        } else {
                            // A LuaTable match gets its result by popping it with
                            // LuaTable.factory.pop().
                            return LuaTable.factory.pop() as LuaTable
                        }
                    } else {
                        return popStringKind(w_2.a) as LuaTable
                    }
                } else {
                    return popFloatKind(i_2.a) as LuaTable
                }
            } else {
                return popIntKind(m_2.a) as LuaTable
            }
        } else {
            return popBooleanKind(c_2.a) as LuaTable
        }
    }
}
