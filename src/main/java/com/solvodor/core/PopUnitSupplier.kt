package com.solvodor.core

import kotlin.reflect.typeOf

import m0.LuaStack
import m0.LuaFunction
import m0.LuaTable

/**
 * Supplier that always pops one value off LuaStack and returns Unit, because its type is fixed to
 * Unit.
 */
object PopUnitSupplier : () -> Unit {

	override fun invoke(): Unit {
		val type = typeOf<Unit>()
		// The type is always Unit here, so this branch always runs and pops one value from
		// LuaStack with popNil.
		if(type == typeOf<Unit>()) {
			LuaStack.popNil(Unit)
			return Unit
		}
		if(LuaStack.isEmpty()) {
			LuaStack.popNil(Unit)
			return null as Unit
		}

		//Primitives and Strings.
		return when {
			type == typeOf<Boolean?>() ||  type == typeOf<Boolean>() ->
				LuaStack.popBoolean(Boolean.Companion)
			type == typeOf<Int?>() || type == typeOf<Int>() ->
				LuaStack.popInt(Int.Companion)
			type == typeOf<Float?>() || type == typeOf<Float>() ->
				LuaStack.popFloat(Float.Companion)
			type == typeOf<String?>() || type == typeOf<String>() ->
				LuaStack.popString(String.Companion)
				//Special handling for Tables.
			type == typeOf<LuaTable?>() || type == typeOf<LuaTable>() ->
				LuaTable.pop()
			type == typeOf<LuaFunction?>() || type == typeOf<LuaFunction>() ->
				LuaFunction.pop()
			//Fallbacks compared by classifier.
			type.classifier == typeOf<Int?>().classifier ->
				LuaStack.popInt(Int.Companion)
			// Long values are read with popInt and then widened, so only Int-range values come
			// through.
			type.classifier == typeOf<Long?>().classifier ->
				LuaStack.popInt(Int.Companion).toLong()
			type.classifier == typeOf<CharSequence?>().classifier ->
				LuaStack.popString(String.Companion)
			type.classifier == typeOf<String?>().classifier ->
				LuaStack.popString(String.Companion)
			else -> error("cannot pop: $type")
		} as Unit
	}
}
