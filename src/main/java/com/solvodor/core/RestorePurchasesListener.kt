/*
 * Handles a purchases response on the main thread and reports it to Lua through trackEvent. On
 * success, each purchase whose c() equals 1 sends one restore-purchase event per element of b().
 * That purchase then goes to AtriumActivity.acknowledge when its f() is false. An end event always
 * follows.
 */
package com.solvodor.core

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import engine.LuaRuntime
import engine.LuaStack
import engine.ResponseListener

class RestorePurchasesListener(
    private val index: Int
) : ResponseListener {

    companion object {
        private fun restorePurchases(
            billingResult: BillingResult,
            purchaseList: List<Purchase>,
            index: Int
        ) {
            val stke = LuaRuntime
            // This is fetched once, so every event from this response carries the same luaTable
            // value first, with index second.
            val stackLen = stke.luaTable()
            // Success means c() returns 0. Any other value skips all per-purchase events but still
            // sends the end event, with false.
            val isSuccess = billingResult.c() == 0

            // Report each restored product to Lua, then signal that restoring has ended
            if (isSuccess) {
                purchaseList.forEach {
                    if (it.c() == 1) {
                        it.b().forEach {
                            LuaStack.trackEvent(
                                "atrium",
                                "restore-purchase",
                                arrayOf(stackLen, index, it),
                                RestoreItemLogger)
                        }
                        if (!it.f()) {
                            AtriumActivity.acknowledge(it)
                        }
                    }
                }
            }
            LuaStack.trackEvent(
                "atrium",
                "end-restoring-purchases",
                arrayOf(stackLen, index, isSuccess),
                RestoreEndLogger)
        }
    }

    override fun onPurchasesResponse(
        billingResult: BillingResult,
        purchaseList: List<Purchase>
    ) {
        // Posting to the main Looper runs the restore and every trackEvent call on the main
        // thread, after onPurchasesResponse returns.
        Handler(Looper.getMainLooper()).post {
            restorePurchases(billingResult, purchaseList, index)
        }
    }
}
