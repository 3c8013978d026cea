package com.solvodor.appcore

import kotlin.reflect.typeOf

/**
 * Pops one Lua argument as a nullable LuaTable; a nil argument yields null instead of failing.
 */
object LuaTableArgPopper : () -> LuaTable? {
    override fun invoke(): LuaTable? {
        return (when {
            // LuaTable? never equals Unit, so the nil check below is reached first.
            typeOf<LuaTable?>() == typeOf<Unit>() -> { pushValue(Unit); Unit }
            // a nil value is consumed and read as null
            isNone() -> { pushValue(Unit); null }
            // Type equality includes nullability, so only the LuaTable? branch matches here and
            // the non-null LuaTable branch is never reached.
            typeOf<LuaTable?>() == typeOf<Boolean?>() -> popBoolean(Boolean.Companion)
            typeOf<LuaTable?>() == typeOf<Boolean>() -> popBoolean(Boolean.Companion)
            typeOf<LuaTable?>() == typeOf<Int?>() -> popInteger(Int.Companion)
            typeOf<LuaTable?>() == typeOf<Int>() -> popInteger(Int.Companion)
            typeOf<LuaTable?>() == typeOf<Float?>() -> popFloat(Float.Companion)
            typeOf<LuaTable?>() == typeOf<Float>() -> popFloat(Float.Companion)
            typeOf<LuaTable?>() == typeOf<String?>() -> popString(String.Companion)
            typeOf<LuaTable?>() == typeOf<String>() -> popString(String.Companion)
            // This makes a new table without popping, so the argument count on the stack does not
            // drop here.
            typeOf<LuaTable?>() == typeOf<LuaTable?>() -> LuaTable.create()
            typeOf<LuaTable?>() == typeOf<LuaTable>() -> LuaTable.create()
            typeOf<LuaTable?>() == typeOf<LuaFunction?>() -> LuaFunction.create()
            typeOf<LuaTable?>() == typeOf<LuaFunction>() -> LuaFunction.create()
            // otherwise match on the type's class alone
            typeOf<LuaTable?>().classifier == typeOf<Int?>().classifier -> popInteger(Int.Companion)
            // Int is widened to Long, so values beyond Int range cannot come through this path.
            typeOf<LuaTable?>().classifier == typeOf<Long?>().classifier -> popInteger(Int.Companion).toLong()
            typeOf<LuaTable?>().classifier == typeOf<CharSequence?>().classifier -> popString(String.Companion)
            typeOf<LuaTable?>().classifier == typeOf<String?>().classifier -> popString(String.Companion)
            else -> error("cannot pop: ${typeOf<LuaTable?>()}")
        }) as LuaTable?
    }
}
