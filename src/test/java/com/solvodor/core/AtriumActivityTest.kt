/*
 * Drives the launcher activity under Robolectric through its three tabs by walking the real view
 * tree. The helpers find visible text, climb to a clickable ancestor, and read the toolbar and
 * adapters of the visible tab's top layer. Each tab is a child of the tab container, and its own
 * children are stacked layers with the last one on top; the helpers require exactly one tab to be
 * visible. Progress is written through PuzzleProgress before launch to shape what is shown, and
 * some tests call the engine's atrium functions directly. The main looper is idled after each
 * action so that posted work runs.
 */
package com.solvodor.core

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.puzzle.PuzzleProgress
import com.ellaria.LogicApp
import com.solvodor.logicproblems.R
import com.ellaria.logic.LogicPacks
import com.google.android.material.bottomnavigation.BottomNavigationView
import engine.Atrium
import engine.Engine
import engine.Table
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = LogicApp::class)
class AtriumActivityTest {
    private lateinit var activity: AtriumActivity

    /** Robolectric disconnects a service on every unbind, which a device never does; the billing library unbinds after its failed setup. */
    @Before
    fun unbindLikeADevice() {
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false)
    }

    private fun launch(): AtriumActivity {
        // setup takes the activity through create, start and resume until it is visible. Idling
        // afterwards lets posted work build the first tab.
        activity = Robolectric.buildActivity(AtriumActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        // A hidden subtree contributes nothing, so texts on other tabs are left out. Children are
        // visited in order, depth first.
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        // Matches the whole text exactly and returns the first visible hit in depth-first order.
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the nearest clickable view around the text in the visible tab's top layer. */
    private fun tap(text: String) {
        var view: View = find(topLayer(), text) ?: error("no $text in ${texts(topLayer())}")
        // A label is often plain text inside a clickable row, so the walk climbs to the first
        // ancestor that has a click listener.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun tapMenu(menu: Menu, title: String) {
        // Matching on either title or content description lets icon-only items be found. first
        // throws if no item matches.
        val item = (0 until menu.size()).map { menu.getItem(it) }
            .first { it.title == title || it.contentDescription == title }
        (menu as MenuBuilder).performItemAction(item, 0)
        idle()
    }

    private fun tabs() = activity.findViewById<FrameLayout>(R.id.tab_container)
    /**
     * single fails when no tab or more than one tab is visible, so every switch must leave exactly
     * one tab shown.
     */
    private fun visibleTab() = (0 until tabs().childCount).map { tabs().getChildAt(it) as ViewGroup }
        .single { it.visibility == View.VISIBLE }
    /**
     * Pushed layers are appended, so the last child is the one on screen.
     */
    private fun topLayer() = visibleTab().getChildAt(visibleTab().childCount - 1)
    private fun toolbar() = topLayer().findViewById<Toolbar>(R.id.toolbar)
    private fun tabAdapter(tab: Int) =
        (tabs().getChildAt(tab) as ViewGroup).getChildAt(0).findViewById<RecyclerView>(R.id.recycler_view).adapter!!
    /**
     * Robolectric removes each intent it returns, so every call sees the next started activity
     * only once.
     */
    private fun startedIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    private fun dialogMessage() = shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).message.toString()
    /**
     * Positions in the collection, not volume ids.
     */
    private fun pack(position: Int) = LogicPacks.getCollection().getPack(position)

    @Test
    fun launcherShowsTheStandInsTabsAndATapOnAPuzzleOpensIt() {
        launch()
        val tabBar = activity.findViewById<BottomNavigationView>(R.id.tab_bar)
        // Three tabs in this order; later tests tap them by these titles.
        assertEquals(listOf("Puzzles", "Store", "More"), (0 until tabBar.menu.size()).map { tabBar.menu.getItem(it).title })
        val first = pack(0)
        assertTrue(texts(visibleTab()).containsAll(listOf("Puzzles", first.title(), "0 of ${first.puzzleIds().size} solved")))
        // The root list has one row per volume.
        assertEquals(LogicPacks.getCollection().size(), tabAdapter(0).itemCount)

        tap("No. 1")
        val intent = startedIntent()
        assertEquals("com.solvodor.lp.GameplayActivity", intent.component!!.className)
        // "No. 1" opens the volume's first puzzle, passed by id.
        assertEquals(first.puzzleIds()[0], intent.getIntExtra("puzzle-id", 0))
    }

    @Test
    fun pushedLayerSelectsAndResetsThenBackPopsIt() {
        val first = pack(0)
        val ids = first.puzzleIds()
        // Status 2 with 75 seconds marks the first puzzle as solved before launch.
        PuzzleProgress.saveStatus(RuntimeEnvironment.getApplication(), ids[0], 2, 75)
        launch()
        tap(first.title())
        // Tapping a volume pushes a second layer onto the Puzzles tab.
        assertEquals(2, visibleTab().childCount)
        assertEquals(first.title(), toolbar().title)

        tapMenu(toolbar().menu, "Select")
        // Selection mode shows its count in the toolbar title, starting at 0.
        assertEquals("0 selected", toolbar().title)
        tap("No. 1")
        assertEquals("1 selected", toolbar().title)
        // The selected row is the label's parent, and it shows selection by being activated.
        assertTrue(find(topLayer(), "No. 1")!!.parent.let { (it as View).isActivated })
        tapMenu(toolbar().menu, "Select all")
        assertEquals("${ids.size} selected", toolbar().title)
        tapMenu(toolbar().menu, "Deselect all")
        tap("No. 1")
        // With only the first puzzle selected, reset sets its status back to 0 and leaves
        // selection mode, which restores the volume title.
        tapMenu(toolbar().menu, "Reset progress")
        assertEquals(0, PuzzleProgress.getStatus(activity, ids[0]))
        assertEquals(first.title(), toolbar().title)
        // The root layer still sits in the tab under the pushed one, and its count updates as
        // well.
        assertTrue(texts(tabs().getChildAt(0)).contains("0 of ${ids.size} solved"))

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // The extra second lets delayed work after the pop finish before the layers are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, visibleTab().childCount)
    }

    @Test
    fun titleBarTogglesRemoveAndInsertItemsAndSections() {
        val first = pack(0)
        val ids = first.puzzleIds()
        PuzzleProgress.saveStatus(RuntimeEnvironment.getApplication(), ids[0], 2, 75)
        launch()
        val adapter = tabAdapter(0) as AtriumTabAdapter
        // Section 0's item adapter holds one row per puzzle of the first volume.
        val items = adapter.itemAdapters[0]!!
        assertEquals(ids.size, items.itemCount)

        tapMenu(toolbar().menu, "Hide solved")
        // Only the one solved puzzle is removed, and the header notes that it is hidden.
        assertEquals(ids.size - 1, items.itemCount)
        assertTrue(texts(visibleTab()).contains("1 of ${ids.size} solved (hidden)"))
        tapMenu(toolbar().menu, "Show solved")
        assertEquals(ids.size, items.itemCount)

        val all = adapter.itemCount
        // Counts locked volumes by treating adapter positions as collection positions, so each
        // volume must take exactly one row.
        val locked = (0 until all).count { !pack(it).canPlay(activity) }
        tapMenu(toolbar().menu, "Hide locked")
        assertEquals(all - locked, adapter.itemCount)
        tapMenu(toolbar().menu, "Show locked")
        assertEquals(all, adapter.itemCount)

        // a puzzle solved elsewhere reloads its volume on the next show
        PuzzleProgress.saveStatus(activity, ids[1], 2, 30)
        // Calling the engine's on-show directly rereads progress, so the second solve raises the
        // count to 2 without relaunching.
        Engine.call<Unit>("atrium", "on-show", Atrium.table)
        idle()
        assertTrue(texts(visibleTab()).contains("2 of ${ids.size} solved"))
    }

    @Test
    fun storeAnswersUnpaidThroughTheBillingErrorPath() {
        launch()
        // Switches tabs through the tab bar's menu, as tapping its item would.
        tapMenu(activity.findViewById<BottomNavigationView>(R.id.tab_bar).menu, "Store")
        assertEquals("Store", toolbar().title)
        val forSale = (0 until LogicPacks.getCollection().size()).map { pack(it) }.first { it.forSale(activity) }
        tap(forSale.shortTitle())
        // No billing service answers here, so prices never load and tapping a volume for sale
        // shows this error instead of starting a purchase.
        assertEquals("Store prices are unavailable. Please try again.", dialogMessage())
        assertFalse(forSale.canPlay(activity))

        tap("Refresh prices")
        tap("Restore purchases")
        // Eleven seconds of looper time let any delayed store reply or timeout fire. Either
        // message is accepted, since neither grants the volume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertTrue(dialogMessage(), dialogMessage() in listOf("No purchases found.", "The store did not answer."))
        assertFalse(forSale.canPlay(activity))

        tap("Reconnect")
        // After reconnecting, the failed setup leaves the store shown as unavailable.
        assertTrue(texts(topLayer()).contains("Store unavailable"))
        assertFalse(forSale.canPlay(activity))

        tap("Subscriptions")
        // Subscriptions opens the Play Store account page as a web link.
        assertTrue(startedIntent().data.toString().startsWith("https://play.google.com/store/account/subscriptions"))
    }

    @Test
    fun sectionGridsSnapToAShownItemAndDropAnEarlierSectionsWidth() {
        launch()
        tapMenu(activity.findViewById<BottomNavigationView>(R.id.tab_bar).menu, "Store")
        // Purchases is a vertical grid with no item width: a cell recycled from the paging row loses its width
        val purchases = grids(topLayer())[1]
        val params = RecyclerView.LayoutParams(480, 100)
        // checkLayoutParams rewrites the width in place, so the 480 left by a paging row becomes
        // MATCH_PARENT.
        purchases.layoutManager!!.checkLayoutParams(params)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width)

        // a paging row left between two items snaps to the one shown first
        val row = RecyclerView(activity)
        // A one-span horizontal grid, which pages its items sideways.
        row.layoutManager = androidx.recyclerview.widget.GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false)
        row.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 5
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(200, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        row.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        row.layout(0, 0, 500, 100)
        // After scrolling 100 px, item 0 spans -100 to 100 and item 1 spans 100 to 300. Both are
        // partly shown, and the snap helper has to pick position 0.
        row.scrollBy(100, 0)
        val snap = AtriumTabAdapter.SectionViewHolder.PagingSnapHelper().findSnapView(row.layoutManager)
        assertEquals(0, row.getChildAdapterPosition(snap!!))
    }

    private fun grids(view: View, out: MutableList<RecyclerView> = mutableListOf()): List<RecyclerView> {
        // No visibility check, so grids in every child are listed in tree order.
        if (view is RecyclerView && view.id == R.id.row_recycler_view) out.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) grids(view.getChildAt(i), out)
        return out
    }

    @Test
    fun moreTabEffectsAndTabSwitching() {
        launch()
        val tabBar = activity.findViewById<BottomNavigationView>(R.id.tab_bar)
        tapMenu(tabBar.menu, "More")
        // Selecting More checks its item; the second tap reselects it while it is already shown.
        assertTrue(tabBar.menu.getItem(2).isChecked)
        tapMenu(tabBar.menu, "More")

        tap("How to play")
        val web = startedIntent()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The help screen receives an asset file name, not a full URL.
        assertEquals("help.html", web.getStringExtra("file"))
        tap("Store page")
        // The store page opens a market link built from this app's package name.
        assertEquals("market://details?id=${activity.packageName}", startedIntent().data.toString())
        tap("Rate")
        tap("About")
        // The About text is built from the size of the collection.
        assertEquals("${LogicPacks.getCollection().size()} volumes in this build.", dialogMessage())
        tap("Hide tab bar")
        // Hiding takes a second of looper time before the bar is GONE, while showing it again
        // takes effect at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, tabBar.visibility)
        tap("Show tab bar")
        assertEquals(View.VISIBLE, tabBar.visibility)
    }

    @Test
    fun congratsShowsTheEnginesTextsAndOpensTheNextPuzzle() {
        val ids = pack(0).puzzleIds()
        val app = RuntimeEnvironment.getApplication()
        // The first puzzle is already solved, so tapping it opens congratulations instead of
        // gameplay. Its 75 seconds format as 1:15.
        PuzzleProgress.saveStatus(app, ids[0], 2, 75)
        launch()
        tap("No. 1")
        val intent = startedIntent()
        assertEquals(CongratsActivity::class.java.name, intent.component!!.className)
        val congrats = Robolectric.buildActivity(CongratsActivity::class.java, intent).setup().get()
        // texts walks the content in order, so this list also fixes the order of the lines.
        assertEquals(listOf("Congratulations!", "Solved in 1:15", "Next puzzle", "Back to puzzles"),
            texts(congrats.findViewById(android.R.id.content)))
        congrats.findViewById<View>(R.id.congrats_next).performClick()
        // Next puzzle opens the volume's second id and finishes the congratulations screen.
        assertEquals(ids[1], startedIntent().getIntExtra("puzzle-id", 0))
        assertTrue(congrats.isFinishing)
    }

    @Test
    fun webScreenLoadsTheBundledFile() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra("file", "help.html")
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // The file extra is resolved under the web folder of the assets.
        assertEquals("file:///android_asset/web/help.html",
            shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
        assertNotNull(web.assets.open("web/help.html"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun anUnknownEffectKindIsAnError() {
        launch()
        val effect = org.luaj.vm2.LuaValue.tableOf()
        effect.set("kind", "no-such-kind")
        // Places an effect with an unknown kind first in the engine's queue. on-show then hands it
        // to the screen, which rejects it.
        Atrium.table.get<Table>("queue").lua.set(1, effect)
        Engine.call<Unit>("atrium", "on-show", Atrium.table)
        idle()
    }
}
