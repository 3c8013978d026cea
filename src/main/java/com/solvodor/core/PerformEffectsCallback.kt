package com.solvodor.core

/**
 * Forwards a Lua event table to performEffects on the held object.
 */
internal class PerformEffectsCallback(
        private val onMain: Any) : (LuaTable) -> Unit {

    /**
     * onMain must be an AtriumActivity, or the cast throws ClassCastException.
     */
    override fun invoke(event: LuaTable) {
        (onMain as AtriumActivity).performEffects(event)
    }
}
