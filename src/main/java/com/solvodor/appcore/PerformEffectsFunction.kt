/*
 * Adapts a bound AtriumActivity into a one-argument function that forwards each LuaTable it
 * receives, together with the activity, to AtriumActivity.runEffectsFrom. Any other receiver type
 * fails the cast.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to `AtriumActivity.performEffects`. */
internal class PerformEffectsFunction(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, AtriumActivity::class.java, "performEffects", "performEffects(Lcom/solvodor/appcore/LuaTable;)V", 0),
    Function1<LuaTable, Unit> {
    override fun invoke(effects: LuaTable) {
        AtriumActivity.runEffectsFrom(receiver as AtriumActivity, effects)
    }
}
