/*
 * Wraps a bound reference to performEffects: invoke casts the stored receiver to AtriumActivity
 * and passes the LuaTable through.
 */
package com.solvodor.core

import kotlin.jvm.internal.FunctionReferenceImpl

import m0.LuaTable

internal class PerformEffectsFunction(activity: Any?) : FunctionReferenceImpl(1, activity, AtriumActivity::class.java, "performEffects", "performEffects(Lcom/solvodor/core/LuaTable;)V", 0), (LuaTable) -> Unit
{
	override fun invoke(table: LuaTable) {
		(receiver as AtriumActivity).performEffects(table)
	}
}
