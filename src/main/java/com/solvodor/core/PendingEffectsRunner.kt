/*
 * Wraps an activity as a zero-argument function reference whose call passes that activity to
 * AtriumActivity.drainPendingEffectsStatic.
 */
package com.solvodor.core

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [AtriumActivity]'s `performPendingEffects`.
 */
private class PendingEffectsRunner(activity: Any?) : FunctionReferenceImpl(0, activity, AtriumActivity::class.java, "performPendingEffects", "performPendingEffects()V", 0), () -> Unit {
    override fun invoke() {
        runPendingEffects()
    }

    fun runPendingEffects() {
        // The receiver must be an AtriumActivity, or this cast throws ClassCastException.
        AtriumActivity.drainPendingEffectsStatic(receiver as AtriumActivity)
    }
}
