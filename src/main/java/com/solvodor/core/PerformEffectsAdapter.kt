/*
 * Forwards each event table to owner's performEffects after casting owner to AtriumActivity.
 */
package com.solvodor.core

internal class PerformEffectsAdapter(
        private val owner: Any) : (LuaTable) -> Unit {

    override fun invoke(event: LuaTable) {
        (owner as AtriumActivity).performEffects(event)
    }
}
