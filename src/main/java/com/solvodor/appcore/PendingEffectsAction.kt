/*
 * Turns a bound receiver into a zero-argument function that passes it to
 * AtriumActivity.drainPendingEffectsFrom. The superclass arguments record arity 0 and the name
 * performPendingEffects with signature performPendingEffects()V.
 */
package com.solvodor.appcore

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to `AtriumActivity.performPendingEffects`. */
internal class PendingEffectsAction(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, AtriumActivity::class.java, "performPendingEffects", "performPendingEffects()V", 0,
), Function0<Unit> {
    override fun invoke() {
        AtriumActivity.drainPendingEffectsFrom(receiver as AtriumActivity)
    }
}
