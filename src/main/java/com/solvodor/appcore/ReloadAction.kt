/*
 * Passes the stored activity to AtriumActivity.reloadAllTabsFrom whenever invoked as a no-argument
 * function.
 */
package com.solvodor.appcore

internal class ReloadAction(private val activity: AtriumActivity) : () -> Unit {
    public override fun invoke(): Unit {
        reloadActivity()
        return Unit
    }

    fun reloadActivity() {
        AtriumActivity.reloadAllTabsFrom(activity)
    }
}
