/*
 * Calls the Lua engine's atrium functions directly. It checks how Engine.call converts Kotlin
 * numbers, booleans and tables to Lua and back, how nil and unknown names fail, and how observers
 * hear about changes through the main looper. All tests share the state in Atrium.table.
 */
package engine

import android.os.Looper
import com.ellaria.LogicApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.luaj.vm2.LuaValue
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = LogicApp::class)
class EngineTest {
    @Test
    fun callsConvertArgumentsAndResultsBothWays() {
        val a = Atrium.table
        // A Kotlin Float arrives as a Lua number and reads back as 411.5.
        Engine.call<Unit>("atrium", "set-width", a, 411.5f)
        assertEquals(411.5, a.lua.get("width").todouble(), 0.001)
        val tab = Engine.call<Table>("atrium", "tab", a, 1)
        // Index 1 gives the second tab, Store.
        assertEquals("Store", tab.get<CharSequence?>("title"))
        val callback = tab.get<Table>("effects").get<Table>(1)
        assertEquals(1, tab.get<Table>("effects").length())
        assertEquals(1, callback.get<Table>("arguments").get<Int>(1))
        // A missing Lua field reads as null for a nullable type.
        assertNull(callback.get<Long?>("delay"))
        assertEquals(3, Engine.call(Integer::class.java, "atrium", "count-tabs", a))
        assertEquals(false, Engine.call(java.lang.Boolean::class.java, "atrium", "tab-bar-hidden?", a))
    }

    @Test(expected = NullPointerException::class)
    fun nilIsNoValueForANonNullType() {
        // A new atrium has no pending effect, so the nil result for a non-null Table throws.
        Engine.call<Table>("atrium", "dequeue-pending-effect", Engine.call<Table>("atrium", "new"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aMissingFunctionIsAnError() {
        Engine.call<Unit>("atrium", "no-such-function", Atrium.table)
    }

    @Test
    fun observersHearChangesUntilTheyStop() {
        var heard = 0
        val owner = Any()
        Engine.observe(owner) { heard++ }
        Engine.call<Unit>("atrium", "select-tab", Atrium.table, 2)
        shadowOf(Looper.getMainLooper()).idle()
        // The observer is called only once the main looper is idled.
        assertEquals(1, heard)
        Engine.stopObserving(owner)
        Engine.call<Unit>("atrium", "select-tab", Atrium.table, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, heard)
        // Stopping observers does not stop the engine itself: the change still queues a show-tab
        // effect first.
        assertEquals(LuaValue.valueOf("show-tab"), Atrium.table.get<Table>("queue").get<Table>(1).lua.get("kind"))
    }
}
