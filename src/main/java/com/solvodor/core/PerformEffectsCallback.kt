package com.solvodor.core

/**
 * Forwards a Lua event table to performEffects on the held object.
 */
internal class PerformEffectsCallback(
        private val owner: Any) : (LuaTable) -> Unit {

    /**
     * owner must be an AtriumActivity, or the cast throws ClassCastException.
     */
    override fun invoke(event: LuaTable) {
        (owner as AtriumActivity).performEffects(event)
    }
}
