/*
 * Builds ValuePopper lambdas, each taking one value off LuaStack and casting it to a fixed Kotlin
 * type. Every popper runs the same ladder. A declared LuaNil type consumes a nil and yields
 * LuaNil.INSTANCE, and a nil on the stack is consumed as null. Otherwise the declared type is
 * compared in turn with Boolean, Integer, Float, String, LuaTable and LuaFunction, with a
 * comparison of classifiers as the last resort. The declared type is built inside the lambda, so
 * the whole ladder runs again on every pop, and the poppers differ only in that type and in the
 * final cast.
 */
package com.solvodor.core

import E1.LuaNil
import R1.ValuePopper
import S1.BooleanType
import S1.FloatType
import S1.IntegerType
import S1.StringType
import S1.TypeMatcher
import S1.TypeFactory
import X1.JavaType
import m0.LuaFunction
import m0.LuaStack
import m0.LuaTable

/**
 * Holds eight poppers. Five declare the primitive Integer.TYPE and cast to Int, two declare String
 * and cast to String, and boxedIntPopper declares the boxed Integer class and casts to Int.
 */
private class AtriumActivity {
  // Each popper reads one value of its declared type from the stack and returns it.
  private val intPopper1 = ValuePopper {
    // The declared type is the primitive int, built with the same getType(Integer.TYPE) call that
    // the Integer rung below compares against.
    val valueType: JavaType = TypeFactory.getType(java.lang.Integer.TYPE)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      // This branch depends only on the declared type, not on the stack. When that type is LuaNil,
      // the nil is popped and the LuaNil singleton is returned instead of null.
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      // A nil on the stack overrides the declared type. The slot is consumed and the result is
      // null before any type rung is tried.
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                // Reached only when none of the six exact types matched. The classifier alone is
                // then compared with Integer, Long, CharSequence and String, in that order.
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  // A Long classifier is read with popInt and then widened with toLong.
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    // Any type left over after the four classifier checks ends here in an
                    // exception naming it, and nothing is popped.
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                // Functions and tables are taken off through their own companion pop methods
                // rather than through LuaStack.
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        // Trace for this popper: the LuaNil test fails, the stack top isn't nil, and the Boolean
        // rung fails. The Integer rung then matches its own getType(Integer.TYPE) expression, so
        // the value is read here with popInt.
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      // Boolean rung: a declared Boolean, boxed or primitive, is read with popBoolean.
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    // result is typed Any? because the branches yield different types, and this cast narrows it to
    // the Int the popper returns.
    result as Int
  }

  private val stringPopper1 = ValuePopper {
    // Declares String through getType, the same expression as the second half of the String rung's
    // test.
    val valueType: JavaType = TypeFactory.getType(String::class.java)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      // As in every popper, a nil on the stack wins over the declared type and is consumed as
      // null.
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  // The classifier fallback would also read a String with popString, so a String
                  // type reaches popString on either path.
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            // Trace: after the nil checks, the Boolean, Integer and Float rungs fail, the String
            // rung matches getType(String::class.java), and the slot is read here with popString.
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    // The cast returns the popped value as String.
    result as String
  }

  private val intPopper2 = ValuePopper {
    // Same declared type as intPopper1, the primitive int, so the Integer rung below decides the
    // read.
    val valueType: JavaType = TypeFactory.getType(java.lang.Integer.TYPE)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      // The nil checks come first, so both a declared LuaNil type and a nil stack top are handled
      // before any rung is tried.
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            // String rung. This popper doesn't reach it when its declared type has already matched
            // at the Integer rung above.
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        // The read this popper performs: one value through popInt, returned through the Int cast
        // below.
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    // Narrows the popped Any? to Int.
    result as Int
  }

  private val intPopper3 = ValuePopper {
    // Third popper with the primitive int type. Its ladder and its result are the same as in
    // intPopper1 and intPopper2.
    val valueType: JavaType = TypeFactory.getType(java.lang.Integer.TYPE)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      // A nil stack top is consumed here and yields null, without reaching the type rungs.
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    // Only a declared type outside every rung and outside all four classifiers
                    // reaches this throw.
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        // Integer rung, reached after the Boolean rung fails. popInt reads the value.
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    result as Int
  }

  private val intPopper4 = ValuePopper {
    // Fourth primitive-int popper. Like the others, it builds its JavaType afresh on each call.
    val valueType: JavaType = TypeFactory.getType(java.lang.Integer.TYPE)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        // The Float rung sits below Integer, so an int type that matches at the Integer rung never
        // reaches popFloat.
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        // popInt supplies the value, and the cast below returns it as Int.
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    result as Int
  }

  private val stringPopper2 = ValuePopper {
    // Second String popper, with the same declared type and cast as stringPopper1.
    val valueType: JavaType = TypeFactory.getType(String::class.java)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  // A CharSequence classifier is also read with popString.
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            // String rung, where this popper reads its value with popString.
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    // The cast returns the value as String.
    result as String
  }

  private val boxedIntPopper = ValuePopper {
    // Unlike the other int poppers, this one declares the boxed Integer class through getType
    // rather than the primitive Integer.TYPE.
    val valueType: JavaType = TypeFactory.getType(java.lang.Integer::class.java)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      // The Integer rung compares with createType(Integer::class.java) and getType(Integer.TYPE).
      // If neither matches this getType form, the classifier comparison at the bottom still
      // catches Integer and reads with popInt, so either path yields an int.
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  // Classifier path for Integer, using the same popInt read as the rung above.
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        // Integer rung: popInt reads the value when the exact comparison matches.
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    // Both Integer paths feed this cast to Int.
    result as Int
  }

  private val intPopper5 = ValuePopper {
    // Last primitive-int popper, built the same way as intPopper1 through intPopper4.
    val valueType: JavaType = TypeFactory.getType(java.lang.Integer.TYPE)
    val result: Any?
    if (TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaNil::class.java))) {
      result = LuaNil.INSTANCE
      LuaStack.popNil(LuaNil.INSTANCE)
    } else if (LuaStack.isNil()) {
      // A nil on the stack is consumed and yields null, as in every popper.
      LuaStack.popNil(LuaNil.INSTANCE)
      result = null
    } else if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Boolean::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Boolean.TYPE))) {
      if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Integer::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Integer.TYPE))) {
        if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(java.lang.Float::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(java.lang.Float.TYPE))) {
          if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(String::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(String::class.java))) {
            if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaTable::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaTable::class.java))) {
              if (!TypeMatcher.areEqual(valueType, TypeFactory.createType(LuaFunction::class.java)) && !TypeMatcher.areEqual(valueType, TypeFactory.getType(LuaFunction::class.java))) {
                if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Integer::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE)
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(java.lang.Long::class.java).classifier())) {
                  result = LuaStack.popInt(IntegerType.INSTANCE).toLong()
                } else if (TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(CharSequence::class.java).classifier())) {
                  result = LuaStack.popString(StringType.INSTANCE)
                } else {
                  if (!TypeMatcher.areEqual(valueType.classifier(), TypeFactory.createType(String::class.java).classifier())) {
                    throw IllegalStateException("cannot pop: $valueType")
                  }

                  result = LuaStack.popString(StringType.INSTANCE)
                }
              } else {
                // LuaFunction rung, the last exact type before the classifier checks.
                result = LuaFunction.Companion.pop()
              }
            } else {
              result = LuaTable.Companion.pop()
            }
          } else {
            result = LuaStack.popString(StringType.INSTANCE)
          }
        } else {
          result = LuaStack.popFloat(FloatType.INSTANCE)
        }
      } else {
        // popInt performs the read for this popper's int type.
        result = LuaStack.popInt(IntegerType.INSTANCE)
      }
    } else {
      result = LuaStack.popBoolean(BooleanType.INSTANCE)
    }
    // Narrows the result to Int for the caller.
    result as Int
  }
}
