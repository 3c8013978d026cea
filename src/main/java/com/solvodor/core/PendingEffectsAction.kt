/*
 * Adapts an AtriumActivity into a no-argument callback that runs performPendingEffects.
 */
package com.solvodor.core

class PendingEffectsAction(private val activity: AtriumActivity) : () -> Unit {
    override fun invoke(): Unit = activity.performPendingEffects()
}
