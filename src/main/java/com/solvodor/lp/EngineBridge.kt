/*
 * Connects the gameplay screen to the engine. LuaStack wraps typed engine calls, and Tracker
 * exposes the atrium table and its state table. GameplayHelper runs effect tables by their kind.
 * ActivityHandler and OptionsPopup build menus from scaffold-lp results and pass the state table
 * back on each tap. Effects are run first from a given list, then from the gameplay queue until it
 * is empty.
 */
package com.solvodor.lp

import android.app.Activity
import android.app.AlertDialog
import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import engine.Atrium
import engine.Engine
import engine.Table
import com.solvodor.logicproblems.R

/** The gameplay screen's calls into the one engine (engine.Engine), in the forms the screen uses. */
object LuaStack {
    /**
     * callString and getString apply !!, so a nil result throws. callTable, callOptionalString and
     * callInt pass null through.
     */
    @JvmStatic fun callTable(module: String, function: String, vararg args: Any?): Table? = Engine.call(Table::class.java, module, function, *args)
    @JvmStatic fun callString(module: String, function: String, vararg args: Any?): String = Engine.call(String::class.java, module, function, *args)!!
    @JvmStatic fun callOptionalString(module: String, function: String, vararg args: Any?): String? = Engine.call(String::class.java, module, function, *args)
    @JvmStatic fun callInt(module: String, function: String, vararg args: Any?): Int? = Engine.call(Int::class.javaObjectType, module, function, *args)
    /**
     * The call asks for Void, and its result is discarded.
     */
    @JvmStatic fun call(module: String, function: String, vararg args: Any?) { Engine.call(Void::class.java, module, function, *args) }
    @JvmStatic fun getTable(table: Table, key: String): Table? = table.get(Table::class.java, key)
    @JvmStatic fun getString(table: Table, key: String): String = table.get(String::class.java, key)!!
    @JvmStatic fun register(owner: Any, onChange: () -> Unit) = Engine.observe(owner, onChange)
    @JvmStatic fun unregister(owner: Any) = Engine.stopObserving(owner)
}

/** The shared engine state: the atrium table and the state table inside it that the scaffold and gameplay scripts keep. */
class Tracker private constructor() {
    /**
     * A missing state table throws at the !!.
     */
    fun getState() = LuaStack.getTable(getTable(), "state")!!
    fun getTable() = Atrium.table

    companion object {
        @JvmField val current = Tracker()
    }
}

/** Runs the effects that the gameplay script hands out: listed ones, then the queued ones. */
class GameplayHelper(private val activity: Activity, private val gameplay: Table) {
    fun start() {
        // Each dequeued effect is dispatched before the next dequeue, and the loop stops at the
        // first null. Dialogs are shown without waiting, so several can stack up.
        while (true) dispatch(LuaStack.callTable("gameplay", "dequeue-pending-effect", gameplay) ?: break)
    }

    fun showEffects(effects: Table?) {
        if (effects == null) return
        // Indices run 1..length as in Lua, and a length of 0 gives an empty range. The queued
        // effects are run after the listed ones.
        for (i in 1..effects.length()) dispatch(effects.get(Table::class.java, i)!!)
        start()
    }

    private fun dispatch(effect: Table) {
        // An unknown kind throws IllegalArgumentException.
        when (val kind = LuaStack.getString(effect, "kind")) {
            "show-info-dialog" -> AlertDialog.Builder(activity).setTitle(effect.get(String::class.java, "title"))
                .setMessage(effect.get(String::class.java, "message"))
                .setPositiveButton(effect.get(String::class.java, "dismiss-button-title"), null).show()
            "show-story" -> PuzzleLoader.load(effect.get(Int::class.javaObjectType, "puzzle-id")!!).let {
                AlertDialog.Builder(activity).setTitle(it.storyTitle).setMessage(it.story)
                    .setPositiveButton(android.R.string.ok, null).show()
            }
            else -> throw IllegalArgumentException("unknown effect kind: $kind")
        }
    }
}

/** Title-bar items that the scaffold script lists for every screen ({title, function}); a tap calls the function and rebuilds the menu. */
class ActivityHandler {
    private var invalidator: Runnable? = null

    fun setMenuInvalidator(invalidator: Runnable) { this.invalidator = invalidator }

    fun addMenuItems(menu: Menu) {
        // A nil item list leaves the menu without these items.
        val items = LuaStack.callTable("scaffold-lp", "title-bar-items", Tracker.current.getState()) ?: return
        for (i in 1..items.length()) {
            val item = items.get(Table::class.java, i)!!
            // The function name is read from the captured item table when the item is tapped, and
            // the current state table is passed to it.
            menu.add(LuaStack.getString(item, "title")).setOnMenuItemClickListener {
                LuaStack.call("scaffold-lp", LuaStack.getString(item, "function"), Tracker.current.getState())
                // Rebuilding the menu lets titles that the call changed show; nothing happens if
                // no invalidator has been set.
                invalidator?.run()
                true
            }
        }
    }
}

/** The options popup: show status, check (mark the errors) and hint, with the hints taken on this puzzle. */
class OptionsPopup(private val activity: Activity, private val anchor: View?, private val puzzleId: Int) {
    private var onShowStatus: (() -> Unit)? = null
    private var onCheckMarks: (() -> Unit)? = null
    private var onHint: (() -> Unit)? = null

    fun setOnShowStatus(action: () -> Unit) { onShowStatus = action }
    fun setOnCheckMarks(action: () -> Unit) { onCheckMarks = action }
    fun setOnHint(action: () -> Unit) { onHint = action }

    fun show() {
        val saved = LuaStack.callTable("scaffold-lp", "puzzle-state", Tracker.current.getState(), puzzleId)
        // With no saved state or no hints-taken, the count is 0. It serves both to choose the
        // plural form and as the number in the text.
        val hints = saved?.get(Int::class.javaObjectType, "hints-taken") ?: 0
        val titles = arrayOf(activity.getString(R.string.show_status), activity.getString(R.string.show_next_clue),
            activity.resources.getQuantityString(R.plurals.hint_with_count, hints, hints))
        // The index of each action matches the index of its title, and both the dialog's which and
        // the popup's itemId point into this list.
        val actions = listOf(onShowStatus, onCheckMarks, onHint)
        // Without an anchor view, a list dialog replaces the popup and offers the same three
        // choices.
        if (anchor == null) {
            AlertDialog.Builder(activity).setItems(titles) { _, which -> actions[which]?.invoke() }.show()
            return
        }
        val popup = PopupMenu(activity, anchor)
        titles.forEachIndexed { i, title -> popup.menu.add(Menu.NONE, i, i, title) }
        popup.setOnMenuItemClickListener { actions[it.itemId]?.invoke(); true }
        popup.show()
    }
}
