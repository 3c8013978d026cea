/*
 * Turns values held on the LuaStack into typed Kotlin results through a set of stateless singleton
 * objects, each usable as a no-argument function returning its type. Every invoke builds one fixed
 * KType and walks the same ordered chain: a Unit test, an emptiness check, exact-type tests for
 * Boolean, Int, Float, String, LuaTable and LuaFunction in nullable then non-null form, class-only
 * tests for Int, Long, CharSequence and String, and finally an IllegalStateException. Since the
 * type is fixed within an object, the branch taken depends only on that type and, past the Unit
 * test, on whether the stack is empty. Each path that does not throw makes one pop call on
 * LuaStack or on a LuaTable or LuaFunction popper, so the order in which callers invoke these
 * objects decides which stacked value each one receives.
 */
package com.solvodor.core

import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KType
import lua.LuaFunction
import lua.LuaStack
import lua.LuaTable

/**
 * Has no fields, and neither do the nested objects, so nothing is kept between calls. All state
 * lives behind LuaStack, and two poppers called back to back each make their own pop call against
 * that same stack.
 */
class AtriumActivity {
	// Pops the top stack value as a nullable String.
	// On an empty stack, popUnit is called and null is returned.
	object NullableStringPopper : () -> String? {
		/**
		 * The outcome depends only on whether the stack is empty, because the type tested is a
		 * constant. An empty stack leads to popUnit and null. Otherwise the nullable String test
		 * selects popString. For example, with "abc" on top, popString supplies the result, and
		 * the String? cast at the end passes it through.
		 */
		override fun invoke(): String? {
			// nullableTypeOf marks the KType as nullable. It therefore equals the nullable String
			// test further down but not the non-null String test, since the two differ only in
			// that marker.
			val type = (Reflection.nullableTypeOf(String::class.java) as KType)
			// The Unit test comes first, so a Unit type never reads a typed value. It only pops the
			// top value and yields Unit.
			val popped = if (Intrinsics.areEqual(
					(type as KType),
					Reflection.typeOf(Unit::class.java)
				)
			) {
				// also hands the Unit to popUnit and then returns that same Unit, so this branch
				// yields Unit only after the pop call has run.
				val unit = Unit
				unit.also { LuaStack.popUnit(it) }
			} else {
				// The emptiness check comes before every typed branch, so no typed pop runs on an
				// empty stack. popUnit is called here instead, and the branch yields null.
				val empty = LuaStack.isEmpty()
				// The emptiness result decides between the popUnit path and the typed chain.
				// Nothing typed is read when it is true, and the branch value becomes null.
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					// Boolean is the first typed pair. The nullable and the non-null test both
					// call popBoolean with Boolean as the argument, so the split only affects
					// which test fires, not what is read.
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							// The nullable form is built from the boxed class and the non-null
							// form from the primitive class. Both name Int's KClass, so only the
							// nullability marker separates the two tests.
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									// Float follows the same pattern as Boolean and Int. Both
									// forms call popFloat with Float as the argument and return
									// its result unchanged.
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											// For this object this is the test whose type equals
											// the requested one. popString runs with String as the
											// argument, and its value becomes the branch result
											// that is later cast to String?.
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												// The non-null String test is built with typeOf
												// rather than nullableTypeOf. It is kept separate so
												// that a non-null String request also lands on
												// popString.
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													// The table and function branches pop their value
													// through the popper, consuming one stack slot.
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													// LuaTable and LuaFunction values are read through
													// each type's own popper object rather than a
													// LuaStack method. The value it returns is used as
													// the branch result without conversion, so the final
													// cast must accept it.
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															// The function pair mirrors the table pair: nullable
															// first, then non-null, and both call the same
															// LuaFunction popper.
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	// From here on only classifiers are compared, so
																	// nullability and type arguments no longer matter. A
																	// type that failed every exact test, such as a
																	// platform type, can still be matched here by its
																	// class alone.
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		if (isLongClass as Boolean) {
																			// A Long request is served by reading an Int and
																			// widening it. The value is therefore limited to the
																			// Int range: a stacked 7 comes back as 7L.
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			// CharSequence and String both go to popString.
																			// Their classifiers differ, so putting CharSequence
																			// first does not change which test fires for either
																			// type.
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					// Any type outside the chain, for example Double,
																					// lands here. The message is the fixed text followed
																					// by the KType's string form, and no pop call has
																					// been made on this path.
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// Only null or the popString result can arrive at this cast for the type built above.
			return popped as String?
		}
	}

	// Pops Unit: pops the top stack value and returns Unit.
	object UnitPopper : () -> Unit {
		/**
		 * Whatever sits on top is handed to popUnit without conversion, so a value of any Lua kind
		 * is accepted, and the caller gets nothing back to inspect.
		 */
		override fun invoke(): Unit {
			// The first test always matches for this type, so this object only pops one value. It
			// never reads a typed value and never checks for an empty stack.
			val type = (Reflection.typeOf(Unit::class.java) as KType)
			// Intrinsics.areEqual is a null-safe equals, so the KType comparison uses KType
			// equality: classifier, arguments and nullability must all agree.
			val popped = if (Intrinsics.areEqual(
					(type as KType),
					Reflection.typeOf(Unit::class.java)
				)
			) {
				// Unit is a singleton, so the value returned here is the same object on every
				// call.
				val unit = Unit
				// Each call leaves the stack one value shorter.
				unit.also { LuaStack.popUnit(it) }
			} else {
				val empty = LuaStack.isEmpty()
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		if (isLongClass as Boolean) {
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// The value here is always the Unit from the first branch.
			return popped as Unit
		}
	}

	// Pops the top stack value as a non-null Int.
	object IntPopper : () -> Int {
		/**
		 * The requested type is non-null Int. On a non-empty stack the chain passes the Unit,
		 * Boolean and nullable Int tests and stops at the non-null Int test, making one popInteger
		 * call. With 42 on top, the result is 42.
		 */
		override fun invoke(): Int {
			// javaPrimitiveType is non-null for Int, so the !! cannot throw here. It yields the
			// primitive int class, which typeOf turns into a non-null Int KType.
			val type = (Reflection.typeOf(Int::class.javaPrimitiveType!!) as KType)
			val popped = if (Intrinsics.areEqual(
					(type as KType),
					Reflection.typeOf(Unit::class.java)
				)
			) {
				val unit = Unit
				unit.also { LuaStack.popUnit(it) }
			} else {
				// On an empty stack, popUnit is called and the result is null. The non-null Int
				// cast at the end receives that null.
				val empty = LuaStack.isEmpty()
				// This check runs only after the Unit test has failed. For an Int request that is
				// every call, so the stack is consulted on every invocation.
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							// This nullable Int form differs from the requested non-null Int only
							// in its marker, so it does not fire, and control moves to the next
							// test.
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								// The primitive class used here matches the one the requested type
								// was built from, so this comparison is the one that succeeds for
								// this object.
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								// popInteger is called with Int as the argument. Its result
								// becomes the branch value and then, through the Int cast, the
								// return value.
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	// A classifier match would also send Int to
																	// popInteger. Because the exact non-null test comes
																	// earlier in the chain, that earlier branch is the
																	// one that runs.
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		// toLong widens without changing the number, so the
																		// Long path returns exactly what popInteger read.
																		if (isLongClass as Boolean) {
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					// String concatenation calls the KType's toString,
																					// so the message names the requested type as that
																					// type prints itself.
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// This cast unboxes the branch value. Only the Int branches of the chain produce an
			// Int.
			return popped as Int
		}
	}

	// Pops the top stack value as a non-null Int.
	object IntArgumentPopper : () -> Int {
		/**
		 * Identical in type and chain to IntPopper, so for the same stack the two produce the same
		 * result. Choosing one over the other changes nothing in what is read.
		 */
		override fun invoke(): Int {
			// The type is rebuilt on every call rather than stored, since the object holds no
			// fields. The value is the same non-null Int type each time.
			val type = (Reflection.typeOf(Int::class.javaPrimitiveType!!) as KType)
			val popped = if (Intrinsics.areEqual(
					(type as KType),
					Reflection.typeOf(Unit::class.java)
				)
			) {
				val unit = Unit
				unit.also { LuaStack.popUnit(it) }
			} else {
				// Past the Unit test, an empty stack is the only input that changes the path. With
				// items present, the path is fixed by the type alone.
				val empty = LuaStack.isEmpty()
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					// The tests are evaluated one at a time, and each later test is computed only
					// when the earlier ones fail, so an early match skips all remaining reflection
					// work.
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							// The nullable Int branch calls the same popInteger as the non-null
							// branch below it. Whichever of the two fires, the stack is read the
							// same way.
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									// Float reads go through popFloat. Neither Float test equals
									// an Int type, so both are passed over for this object.
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													// A LuaTable request of either nullability reaches
													// LuaTable.popper.pop. The value returned there
													// becomes the branch result.
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															// The nullable LuaFunction test is the last exact
															// test before the classifier-only tests begin.
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		// The Long classifier is taken from the boxed Long
																		// class. Classifier comparison ignores nullability,
																		// so nullable and non-null Long requests both match.
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		if (isLongClass as Boolean) {
																			// The value is read as an Int first and then
																			// widened. A stacked -3 becomes -3L, and no
																			// Long-sized read is made.
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					// The exception carries only the message text. No
																					// stack value has been consumed when it is thrown.
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// The final cast turns the branch value into the non-null Int return type.
			return popped as Int
		}
	}

	// Pops the top stack value as a non-null Int.
	object IntResultPopper : () -> Int {
		/**
		 * Builds the same non-null Int type as IntPopper and IntArgumentPopper. For the same
		 * stack, all three take the same branch and call popInteger once.
		 */
		override fun invoke(): Int {
			// The expression is split over several lines, but it is the same typeOf call on the
			// primitive int class.
			val type = (Reflection.typeOf(
				Int::class.javaPrimitiveType!!
			) as KType)
			// The Unit comparison is evaluated first on every call, including for Int requests,
			// before the stack is touched at all.
			val popped = if (Intrinsics.areEqual(
					(type as KType),
					Reflection.typeOf(Unit::class.java)
				)
			) {
				val unit = Unit
				unit.also { LuaStack.popUnit(it) }
			} else {
				val empty = LuaStack.isEmpty()
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					// The Boolean tests compare whole KTypes. An Int request differs in
					// classifier, so both fail, and no Boolean read happens.
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								// This non-null Int comparison is true for this object, so
								// popInteger runs and the rest of the chain is skipped.
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													// The table tests compare against LuaTable built
													// with nullableTypeOf and typeOf. Like every exact
													// test, each one needs classifier and nullability to
													// agree.
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	// Classifier comparison looks only at the KClass. A
																	// type built from either the boxed or the primitive
																	// Int class therefore counts as Int here.
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		// Widening from Int to Long is exact, so the Long
																		// result carries no loss for any value popInteger
																		// returns.
																		if (isLongClass as Boolean) {
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					// The concatenated text is already a String, so
																					// toString returns it unchanged before it is passed
																					// to the exception.
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// The branch value is returned as Int, and the method hands it back to its caller
			// without further checks.
			return popped as Int
		}
	}

	// Pops Unit for the width tracking layout manager.
	object WidthTrackingUnitPopper : () -> Unit {
		/**
		 * Behaves like UnitPopper: one popUnit call per invocation, with Unit as the result.
		 */
		override fun invoke(): Unit {
			// The first test always matches for this type, so the stack is only popped via
			// popUnit, never read as a typed value.
			val type = (Reflection.typeOf(Unit::class.java) as KType)
			// The same Unit comparison as in the other Unit popper, written on one line. Both
			// sides are built from the Unit class, so they compare equal.
			val popped = if (Intrinsics.areEqual((type as KType), Reflection.typeOf(Unit::class.java))) {
				// Binding Unit to a local and passing it through also keeps this branch in the
				// same shape as the other poppers' Unit branches.
				val unit = Unit
				// Each call pops one value and returns Unit, whatever the stack holds.
				unit.also { LuaStack.popUnit(it) }
			} else {
				val empty = LuaStack.isEmpty()
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		if (isLongClass as Boolean) {
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// The value here is always the Unit from the first branch.
			return popped as Unit
		}
	}

	// Pops the top stack value as a non-null Int.
	object IntValuePopper : () -> Int {
		/**
		 * Another non-null Int popper. With 42 on top of the stack, the chain stops at the
		 * non-null Int test, and 42 is returned.
		 */
		override fun invoke(): Int {
			// The !! applies to Int's primitive class, which exists, so type construction itself
			// does not throw.
			val type = (Reflection.typeOf(Int::class.javaPrimitiveType!!) as KType)
			val popped = if (Intrinsics.areEqual(
					(type as KType),
					Reflection.typeOf(Unit::class.java)
				)
			) {
				val unit = Unit
				unit.also { LuaStack.popUnit(it) }
			} else {
				// The stack is consulted once per call, here. Every read that follows depends on
				// this result being false.
				val empty = LuaStack.isEmpty()
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								// This test matches the requested type exactly, so the classifier
								// tests further down are never evaluated for this object.
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								// popInteger supplies the result. The caller gets whatever Int it
								// reads, with no range or sign checks applied in this file.
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	// The Int classifier test serves types whose class
																	// is Int but which differ from both exact Int forms,
																	// for example in flexibility.
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		// Long requests share popInteger with Int requests.
																		// Only the conversion step after the read
																		// distinguishes them.
																		if (isLongClass as Boolean) {
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					// The exception type is IllegalStateException, so
																					// callers that catch it separate an unsupported type
																					// from other failures by exception class alone.
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// The cast back to Int matches the function type this object implements, () -> Int.
			return popped as Int
		}
	}

	// Pops the top stack value as a CharSequence whose type is a platform type (nullable or not).
	object CharSequencePopper : () -> CharSequence? {
		/**
		 * The requested type is a platform CharSequence whose nullability is left open. With a
		 * non-empty stack, the branch reached is the CharSequence classifier test, which calls
		 * popString.
		 */
		override fun invoke(): CharSequence? {
			// platformType combines a non-null lower bound and a nullable upper bound of
			// CharSequence into one flexible KType. That single value is what every test in the
			// chain compares against.
			val type = (Reflection.platformType(Reflection.typeOf(CharSequence::class.java), Reflection.nullableTypeOf(
					CharSequence::class.java
				)) as KType)
			// Unit is not the classifier of this type, so the comparison fails, and the emptiness
			// check runs next.
			val popped = if (Intrinsics.areEqual(
					(type as KType),
					Reflection.typeOf(Unit::class.java)
				)
			) {
				val unit = Unit
				unit.also { LuaStack.popUnit(it) }
			} else {
				val empty = LuaStack.isEmpty()
				// An empty stack gives null here, which the nullable return type accepts. popUnit
				// is still called.
				if (empty as Boolean) {
					LuaStack.popUnit(Unit)
					null
				}
				else {
					// None of the exact tests in this chain names CharSequence. For this type, the
					// first test that can fire is therefore the CharSequence classifier test
					// further down.
					val isNullableBoolean = Intrinsics.areEqual(
						(type as KType),
						Reflection.nullableTypeOf(
							Boolean::class.javaObjectType
						)
					)
					if (isNullableBoolean as Boolean) {
						LuaStack.popBoolean(Boolean)
					}
					else {
						val isBoolean = Intrinsics.areEqual(
							(type as KType),
							Reflection.typeOf(Boolean::class.javaPrimitiveType!!)
						)
						if (isBoolean as Boolean) {
							LuaStack.popBoolean(Boolean)
						}
						else {
							val isNullableInt = Intrinsics.areEqual(
								(type as KType),
								Reflection.nullableTypeOf(
									Int::class.javaObjectType
								)
							)
							if (isNullableInt as Boolean) {
								LuaStack.popInteger(Int)
							}
							else {
								val isInt = Intrinsics.areEqual(
									(type as KType),
									Reflection.typeOf(Int::class.javaPrimitiveType!!)
								)
								if (isInt as Boolean) {
									LuaStack.popInteger(Int)
								}
								else {
									val isNullableFloat = Intrinsics.areEqual(
										(type as KType),
										Reflection.nullableTypeOf(
											Float::class.javaObjectType
										)
									)
									if (isNullableFloat as Boolean) {
										LuaStack.popFloat(Float)
									}
									else {
										val isFloat = Intrinsics.areEqual(
											(type as KType),
											Reflection.typeOf(Float::class.javaPrimitiveType!!)
										)
										if (isFloat as Boolean) {
											LuaStack.popFloat(Float)
										}
										else {
											val isNullableString = Intrinsics.areEqual(
												(type as KType),
												Reflection.nullableTypeOf(
													String::class.java
												)
											)
											if (isNullableString as Boolean) {
												LuaStack.popString(String)
											}
											else {
												// The String exact tests compare against String, a
												// different classifier from CharSequence, so they do
												// not fire for this type.
												val isString = Intrinsics.areEqual(
													(type as KType),
													Reflection.typeOf(
														String::class.java
													)
												)
												if (isString as Boolean) {
													LuaStack.popString(String)
												}
												else {
													val isNullableTable = Intrinsics.areEqual(
														(type as KType),
														Reflection.nullableTypeOf(
															LuaTable::
															class.java
														)
													)
													if (isNullableTable as Boolean) {
														LuaTable.popper.pop()
													}
													else {
														val isTable = Intrinsics.areEqual(
															(type as KType),
															Reflection.typeOf(
																LuaTable::
																class.java
															)
														)
														if (isTable as Boolean) {
															LuaTable.popper.pop()
														}
														else {
															val isNullableFunction = Intrinsics.areEqual(
																(type as KType),
																Reflection.nullableTypeOf(
																	LuaFunction::
																	class.java
																)
															)
															if (isNullableFunction as Boolean) {
																LuaFunction.popper.pop()
															}
															else {
																val isFunction =
																	Intrinsics.areEqual(
																		(type as KType),
																		Reflection.typeOf(
																			LuaFunction::
																			class.java
																		)
																	)
																if (isFunction as Boolean) {
																	LuaFunction.popper.pop()
																}
																else {
																	// The Int and Long classifier tests come before the
																	// CharSequence one. They name other classes, so they
																	// are passed over here.
																	val isIntClass =
																		Intrinsics.areEqual(
																			(type as KType).classifier,
																			Reflection.nullableTypeOf(
																				Int::class.javaObjectType
																			).classifier
																		)
																	if (isIntClass as Boolean) {
																		LuaStack.popInteger(Int)
																	}
																	else {
																		val isLongClass =
																			Intrinsics.areEqual(
																				(type as KType).classifier,
																				Reflection.nullableTypeOf(
																					Long::
																					class.javaObjectType
																				).classifier
																			)
																		if (isLongClass as Boolean) {
																			LuaStack.popInteger(Int).toLong()
																		}
																		else {
																			// The classifier of a platform type is the class
																			// shared by its bounds, here CharSequence, so this
																			// comparison is where the type is recognised.
																			val isCharSequenceClass =
																				Intrinsics.areEqual(
																					(type as KType).classifier,
																					Reflection.nullableTypeOf(
																						CharSequence::
																						class.java
																					).classifier
																				)
																			// popString reads the value, and a String is a
																			// CharSequence. The result therefore fits this
																			// object's return type without conversion.
																			if (isCharSequenceClass as Boolean) {
																				LuaStack.popString(String)
																			}
																			else {
																				val isStringClass =
																					Intrinsics.areEqual(
																						(type as KType).classifier,
																						Reflection.nullableTypeOf(
																							String::
																							class.java
																						).classifier
																					)
																				if (isStringClass as Boolean) {
																					LuaStack.popString(String)
																				}
																				else {
																					// If this point is reached, the message embeds the
																					// platform type's own string form.
																					val message =
																						"cannot pop: " + type
																					throw IllegalStateException(
																						message.toString()
																					)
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
								}
							}
						}
					}
				}
			}
			// The nullable return type accepts both the popString result and the null from the
			// empty-stack path.
			return popped as CharSequence?
		}
	}

}
