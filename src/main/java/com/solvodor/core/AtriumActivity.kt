/*
 * Runs the main tabbed screen by turning effect tables from the "atrium" engine module into view
 * changes, navigation and Play Billing calls. Engine calls change atrium state, and the activity
 * then drains a queue of pending effects and routes each one by its "kind" string. Each tab is a
 * FrameLayout in tab_container whose child 0 is a base layer with a RecyclerView. A second layer
 * can be pushed over it and is tracked by tab index in layers, headerAdapters and itemAdapters.
 * The companion object keeps one BillingClient for all instances, counts outstanding price
 * queries, and reports prices, purchases, restores and store errors back to the engine on the main
 * thread.
 */
package com.solvodor.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.system.Os
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.forEach
import androidx.core.view.get
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.solvodor.logicproblems.R
import engine.Assets
import engine.Atrium
import engine.Engine
import engine.Errors
import engine.ProductDetailsListener
import engine.SectionHeaderAdapter
import engine.SectionItemsAdapter
import engine.Table
import engine.Value

/**
 * Suppresses the lint warning for notifyDataSetChanged, which refreshTab, selectAll, deselectAll
 * and recreateSections use to rebind whole lists.
 */
@SuppressLint("NotifyDataSetChanged")
class AtriumActivity : AppCompatActivity() {

    /**
     * Looked up on every access, so this and tabContainer only work after setContentView in
     * onCreate has inflated activity_atrium.
     */
    private val tabBar: BottomNavigationView
        get() = findViewById(R.id.tab_bar)

    private val tabContainer: FrameLayout
        get() = findViewById(R.id.tab_container)

    /**
     * Assigned from Atrium.table in onCreate before any other engine work, and passed as the first
     * argument to every "atrium" call here.
     */
    private lateinit var atrium: Table

    /**
     * Pushed layer views keyed by tab index. pushLayer ignores a second push for a tab that
     * already has one, so each tab holds at most one. headerAdapters and itemAdapters share these
     * keys, and removeLayer drops all three entries together.
     */
    private val layers: MutableMap<Int, View> = mutableMapOf()
    private val headerAdapters: MutableMap<Int, SectionHeaderAdapter> = mutableMapOf()
    private val itemAdapters: MutableMap<Int, SectionItemsAdapter> = mutableMapOf()
    /**
     * Tabs whose pushed layer is in selection mode. The item adapter reads membership through a
     * lambda on each bind, so adding or removing a tab shows on the next rebind.
     */
    private val selectableTabs: MutableSet<Int> = mutableSetOf()

    /**
     * Observation is off while draining, so engine changes made by the dispatched effects don't
     * call back into this method mid-loop. Anything those effects enqueue is picked up by the same
     * loop, which ends only when dequeue returns null; observation is then restored.
     */
    private fun drainPendingEffects() {
        Engine.stopObserving(this)
        while (true) {
            val effect = Engine.call<Table?>("atrium", "dequeue-pending-effect", atrium)
            if (effect == null) break
            dispatch(effect)
        }
        Engine.observe(this) { drainPendingEffects() }
    }

    /**
     * Effects arrive as a 1-based array table, so a table of length 3 dispatches entries 1, 2 and
     * 3 in order, and a null table does nothing. The queue is drained afterwards because the
     * dispatched effects may have enqueued more.
     */
    private fun dispatchEffects(effects: Table?) {
        if (effects == null) return
        for (i in 1..effects.length()) dispatch(effects.get<Table>(i))
        drainPendingEffects()
    }

    /**
     * Routes one effect table on its "kind" string. Each handler reads the other fields it needs,
     * and an unknown kind is passed to Errors.unknownValue.
     */
    private fun dispatch(effect: Table) {
        when (val kind = effect.get<String>("kind")) {
            "show-congrats" -> showCongrats(effect)
            "request-app-review" -> requestAppReview()
            "push-layer" -> pushLayer(effect)
            "pop-layer" -> removeLayer(effect)
            "show-gameplay" -> showGameplay(this, effect.get<Int>("puzzle-id"))
            "begin-selecting" -> beginSelecting(effect)
            "end-selecting" -> endSelecting(effect)
            "select-all" -> selectAll(effect)
            "deselect-all" -> deselectAll(effect)
            "browse" -> openUrl(effect)
            "perform-updates" -> performUpdates(effect)
            "reload-title-bar" -> reloadTitleBar(effect)
            "show-tab" -> showTab(effect)
            "set-tab-bar-hidden" -> setTabBarHidden(effect)
            "manage-subscriptions" -> openSubscriptionManagement(effect)
            "recreate-sections" -> recreateSections(effect)
            "restore-purchases" -> restorePurchases(
                effect.get<Int>("request-id"),
                effect.get<Boolean>("query-subscriptions")
            )
            "scroll-to-section" -> scrollToSection(effect)
            "show-info-dialog" -> showInfoDialog(effect)
            "connect-store" -> connectStore()
            "fetch-prices" -> fetchPrices()
            "purchase" -> purchase(this, effect.get<String>("product"))
            "show-web-view" -> showWebView(effect)
            "callback" -> runCallback(effect)
            else -> Errors.unknownValue(kind)
        }
    }

    /**
     * Opens CongratsActivity for the effect's puzzle and flags that it was presented from this
     * screen.
     */
    private fun showCongrats(effect: Table) =
        startActivity(
            Intent(this, CongratsActivity::class.java)
                .putExtra("puzzle-id", effect.get<Int>("puzzle-id"))
                .putExtra("presented-from-atrium", true)
        )

    /**
     * The review flow is launched only when the request task succeeds. A failed request is dropped
     * without telling the engine.
     */
    private fun requestAppReview() {
        val reviewManager = ReviewManagerFactory.create(this)
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewManager.launchReviewFlow(this, task.result)
            }
        }
    }

    /**
     * Builds the second-level screen for a tab: a themed layer with its own toolbar and a grid of
     * one header adapter followed by one item adapter, both addressed with layer 2.
     */
    private fun pushLayer(effect: Table) {
        val tabIndex = effect.get<Int>("tab")
        if (layers.containsKey(tabIndex)) return

        val title = effect.get<String>("title")

        val layer = layoutInflater.inflate(R.layout.layer, tabContainer, false)

        val typedValue = TypedValue()
        // The window background makes the layer opaque, so it hides the base layer while sliding
        // over it.
        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true)
        layer.setBackgroundResource(typedValue.resourceId)

        // Edge-to-edge is enabled in onCreate, so the app bar is padded by the system bar top
        // inset. Before insets are available the padding is 0.
        val topInset = window.decorView.rootWindowInsets?.let {
            WindowInsetsCompat.toWindowInsetsCompat(it).getInsets(WindowInsetsCompat.Type.systemBars()).top
        } ?: 0
        layer.findViewById<View>(R.id.app_bar).setPadding(0, topInset, 0, 0)

        val toolbar = layer.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        // The back arrow only asks the engine to pop. Draining then dispatches whatever the engine
        // queued, and the view itself is removed only by removeLayer.
        toolbar.setNavigationOnClickListener {
            Engine.call<Unit>("atrium", "pop-layer", atrium, tabIndex)
            drainPendingEffects()
        }

        val recycler = layer.findViewById<RecyclerView>(R.id.recycler_view)
        // Content capture is switched off for the list and its descendants on API 30 and later
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            recycler.setImportantForContentCapture(View.IMPORTANT_FOR_CONTENT_CAPTURE_NO_EXCLUDE_DESCENDANTS)
        }

        val headerAdapter = SectionHeaderAdapter(atrium, tabIndex, 2, 0, ::dispatchEffects)
        // The item adapter gets a predicate that checks selectableTabs and a tap handler that
        // toggles the tapped position in the engine, then drains the resulting effects.
        val itemAdapter = SectionItemsAdapter(
            atrium,
            tabIndex,
            2,
            0,
            ::dispatchEffects,
            { tabIndex in selectableTabs },
            { position: Int ->
                Engine.call<Unit>("atrium", "toggle-selected", atrium, tabIndex, position)
                drainPendingEffects()
            },
        )
        recycler.adapter = ConcatAdapter(headerAdapter, itemAdapter)

        val sectionInfo = Engine.call<Table>("atrium", "section", atrium, tabIndex, 2, 0)
        // The section's "rows" value becomes the grid's span count. With rows 3, a header takes
        // all 3 spans and each item 1, so items sit three to a line.
        val columns = sectionInfo.get<Int>("rows")
        val itemWidth = sectionInfo.get<Int?>("item-width")

        val gridLayoutManager = object : GridLayoutManager(this, columns) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                val density = applicationContext.resources.displayMetrics.density
                // Before every layout pass the recycler width is reported to the engine in dp:
                // 1080 px at density 2.75 gives about 392.7.
                Engine.call<Unit>("atrium", "set-width", atrium, width / density)
                super.onLayoutChildren(recycler, state)
            }

            // When the section gives an item width, it is forced from dp to px: a width of 100 at
            // density 3 gives 300 px. Any non-null params are accepted, so they are adjusted in
            // place rather than regenerated; null is rejected.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                val params = lp ?: return false
                if (itemWidth != null) {
                    params.width = (itemWidth * applicationContext.resources.displayMetrics.density).toInt()
                }
                return true
            }
        }
        // Section header rows span the full width of the grid.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // ConcatAdapter places the header adapter's rows first, so any position below its item
            // count is a header and spans all columns.
            override fun getSpanSize(position: Int): Int =
                if (position < headerAdapter.itemCount) columns else 1
        }
        recycler.layoutManager = gridLayoutManager

        // The maps are filled before the animation, so effects dispatched during it, and
        // refreshTitleBar below, can find this layer.
        layers[tabIndex] = layer
        headerAdapters[tabIndex] = headerAdapter
        itemAdapters[tabIndex] = itemAdapter

        val layerContainer = getLayerContainer(tabIndex)
        // Child 0 is the base layer, since pushed layers are added after it. It drifts left by 3%
        // of the width and dims to 0.9 while the new layer slides in.
        val activeChild = layerContainer.getChildAt(0)
        val animMs = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        val easeOut = PathInterpolator(0.05f, 0.7f, 0.1f, 1f)
        // The new layer starts one container width to the right at 0.95 alpha and 4 dp elevation,
        // then slides to 0 over the platform's short animation time.
        layer.translationX = layerContainer.width.toFloat()
        layer.alpha = 0.95f
        layer.elevation = resources.displayMetrics.density * 4f
        layerContainer.addView(layer)
        layer.animate().translationX(0f).alpha(1f).setDuration(animMs).setInterpolator(easeOut).start()
        activeChild.animate()
            .translationX(-layerContainer.width * 0.03f).alpha(0.9f)
            .setDuration(animMs).setInterpolator(easeOut).start()
        // Layer 2 tells refreshTitleBar to use this layer's toolbar and to load the left and right
        // item groups.
        refreshTitleBar(tabIndex, 2)
    }

    private fun removeLayer(effect: Table) {
        val tabIndex = effect.get<Int>("tab")
        // Nothing happens when the tab has no pushed layer, so a repeated pop does nothing.
        val layer = layers.remove(tabIndex) ?: return
        headerAdapters.remove(tabIndex)
        itemAdapters.remove(tabIndex)
        selectableTabs.remove(tabIndex)

        val ownContainer = getLayerContainer(tabIndex)
        val previousLayer = ownContainer.getChildAt(0)
        val recycler = layer.findViewById<RecyclerView>(R.id.recycler_view)
        // Detaching the adapter stops it binding during the exit animation. The view stays in the
        // container until the slide ends and withEndAction removes it.
        recycler.adapter = null

        val animMs = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        val easeIn = PathInterpolator(0.3f, 0f, 0.8f, 0.15f)
        layer.animate().translationX(layer.width.toFloat()).alpha(0.9f)
            .setDuration(animMs).setInterpolator(easeIn)
            .withEndAction { ownContainer.removeView(layer) }.start()
        // The base layer returns to its resting position and full opacity in step with the exit
        // slide.
        previousLayer.animate().translationX(0f).alpha(1f)
            .setDuration(animMs).setInterpolator(easeIn).start()
    }

    /**
     * Layer 1 retitles the base layer's toolbar from the engine's tab info. Layer 2 uses the
     * pushed layer's toolbar and returns quietly when none exists. The menu is cleared first, so
     * every call rebuilds it from scratch.
     */
    private fun refreshTitleBar(tab: Int, layer: Int = 1) {
        val toolbar: Toolbar = if (layer == 1) {
            val tabInfo = Engine.call<Table>("atrium", "tab", atrium, tab)
            val activeLayer = getLayerContainer(tab).getChildAt(0)
            activeLayer.findViewById<Toolbar>(R.id.toolbar).apply {
                title = tabInfo.get<CharSequence?>("title")
            }
        } else {
            (layers[tab] ?: return).findViewById(R.id.toolbar) ?: return
        }

        toolbar.menu.clear()
        // For a pushed layer the left group is added before the right group, so left items come
        // first in the menu. The base layer takes one list with no side or layer argument.
        if (layer == 2) {
            Engine.call<Table>(
                "atrium",
                "title-bar-items",
                atrium, tab, "left", layer
            ).let { addMenuItems(toolbar, it) }
            Engine.call<Table>(
                "atrium",
                "title-bar-items",
                atrium, tab, "right", layer
            ).let { addMenuItems(toolbar, it) }
        } else {
            Engine.call<Table>(
                "atrium",
                "title-bar-items",
                atrium, tab
            ).let { addMenuItems(toolbar, it) }
        }
    }

    /**
     * Items are read from a 1-based array table. A title is shown only when "show-title" is true,
     * but on API 26 and later it still serves as the fallback content description.
     */
    private fun addMenuItems(toolbar: Toolbar, items: Table) {
        for (i in 1..items.length()) {
            val item = items.get<Table>(i)
            val title = item.get<String?>("title")
            val menuItem = toolbar.menu.add(if (item.get<Boolean>("show-title")) title else null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                menuItem.contentDescription = item.get<CharSequence?>("description") ?: title
            }
            val iconName = item.get<String?>("artwork")
            val iconColor = item.get<Int?>("color")
            menuItem.icon = iconName?.let { Assets.drawable(it) }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The tint comes from the engine's color through Assets, or else from the theme's
                // colorControlNormal. The single state_enabled entry carries that color.
                val baseColor = iconColor?.let { Assets.color(it) } ?: run {
                    val typedValue = TypedValue()
                    toolbar.context.theme.resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, typedValue, true)
                    typedValue.data
                }
                menuItem.iconTintList = ColorStateList(
                    arrayOf(
                        intArrayOf(
                            android.R.attr.state_enabled
                        )
                    ),
                    intArrayOf(baseColor)
                )
            }
            menuItem.isEnabled = item.get<Boolean>("enabled")
            // A click dispatches the item's own effects and returns true so the toolbar treats the
            // click as handled.
            menuItem.setOnMenuItemClickListener {
                this.dispatchEffects(item.get<Table?>("effects"))
                true
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    /**
     * Rebinds every header and item of the pushed layer, but only when the engine reports at least
     * one section at layer 2. A tab with no pushed layer has no adapters and is skipped.
     */
    private fun refreshTab(tab: Int) {
        val sectionCount = Engine.call<Int>("atrium", "count-sections", atrium, tab, 2)
        if (sectionCount != 0) {
            headerAdapters[tab]?.notifyDataSetChanged()
            itemAdapters[tab]?.notifyDataSetChanged()
        }
    }

    /**
     * While selecting, the navigation icon becomes a clear icon, and tapping it ends selection in
     * the engine instead of popping the layer. endSelecting below restores the back behavior.
     */
    private fun beginSelecting(effect: Table) {
        val tab = effect.get<Int>("tab")
        selectableTabs.add(tab)
        layers[tab]?.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_clear_material)
            toolbar.setNavigationOnClickListener {
                Engine.call<Unit>("atrium", "end-selecting", atrium, tab)
                drainPendingEffects()
            }
        }
    }

    private fun endSelecting(effect: Table) {
        val tab = effect.get<Int>("tab")
        selectableTabs.remove(tab)
        layers[tab]?.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener {
                Engine.call<Unit>("atrium", "pop-layer", atrium, tab)
                drainPendingEffects()
            }
        }
    }

    /**
     * Selection state lives in the engine. selectAll and deselectAll only rebind every item of the
     * tab's pushed layer so the new state is shown.
     */
    private fun selectAll(effect: Table) {
        itemAdapters[effect.get<Int>("tab")]?.notifyDataSetChanged()
    }

    private fun deselectAll(effect: Table) {
        itemAdapters[effect.get<Int>("tab")]?.notifyDataSetChanged()
    }

    /**
     * The intent is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
     * If the first start throws, for example when no app handles the URL, the optional
     * "fallback-url" is tried. An exception from that second start is not caught here.
     */
    private fun openUrl(effect: Table) { try {
        val url = effect.get<String>("url")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        applicationContext.startActivity(intent)
    } catch (e: Exception) {
        val url = effect.get<String?>("fallback-url")
        if (url != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }
    } }

    private fun performUpdates(effect: Table) {
        val tab = effect.get<Int>("tab")
        val layer = effect.get<Int>("layer")
        // Layer 2 changes are not applied one by one; the whole pushed layer is rebound. Layer 1
        // changes go to the base tab's AtriumTabAdapter.
        if (layer == 2) {
            refreshTab(tab)
            return
        }
        val adapter = getTabAdapter(tab)
        val recycler = getTabRecycler(tab)
        // Disable all animations for non-animated batch updates
        val animated = effect.get<Boolean>("animated")
        // Animators are removed from the outer list and from the row_recycler_view of each
        // attached row, so the whole batch appears at once.
        if (!animated) {
            recycler.itemAnimator = null
            for (idx in 0 until recycler.childCount) {
                val child = recycler.getChildAt(idx)
                val innerRecycler: RecyclerView = child.findViewById(R.id.row_recycler_view)
                innerRecycler.itemAnimator = null
            }
        }

        val updates = effect.get<Table>("updates")
        // Updates run in table order, and RecyclerView applies each notification to the state left
        // by the previous one, so indices must follow that order. Section changes go to the outer
        // adapter. Item changes go to that section's inner adapter, and a section with no
        // registered adapter is skipped.
        for (i in 1..updates.length()) {
            val update = updates.get<Table>(i)
            when (val kind = update.get<String>("kind")) {
                "reload-sections" ->
                    adapter.notifyItemRangeChanged(
                        update.get<Int>("index"),
                        update.get<Int>("count")
                    )
                "insert-sections" ->
                    adapter.notifyItemRangeInserted(
                        update.get<Int>("index"),
                        update.get<Int>("count")
                    )
                "remove-sections" ->
                    adapter.notifyItemRangeRemoved(
                        update.get<Int>("index"),
                        update.get<Int>("count")
                    )
                "rebind-section-header" ->
                    adapter.headerAdapters[
                        update.get<Int>("index")
                    ]
                    ?.notifyItemChanged(0, true)
                "insert-items" ->
                    adapter.itemAdapters[
                        update.get<Int>("section")
                    ]
                    ?.notifyItemRangeInserted(
                        update.get<Int>("index"),
                        update.get<Int>("count")
                    )
                "reload-items" ->
                    adapter.itemAdapters[
                        update.get<Int>("section")
                    ]
                    ?.notifyItemRangeChanged(
                        update.get<Int>("index"),
                        update.get<Int>("count")
                    )
                "remove-items" ->
                    adapter.itemAdapters[
                        update.get<Int>("section")
                    ]
                    ?.notifyItemRangeRemoved(
                        update.get<Int>("index"),
                        update.get<Int>("count")
                    )
                else -> Errors.unknownValue(kind)
            }
        }
        // Re-enable animations if they were disabled.
        if (!animated) {
            // New animators are installed through post, so they arrive after the pending layout
            // has applied this batch without animation.
            recycler.post { recycler.itemAnimator = DefaultItemAnimator() }
            for (idx in 0 until recycler.childCount) {
                val child = recycler.getChildAt(idx)
                val innerRecycler: RecyclerView = child.findViewById(R.id.row_recycler_view)
                innerRecycler.post { innerRecycler.itemAnimator = DefaultItemAnimator() }
            }
        }
    }

    private fun reloadTitleBar(effect: Table) {
        // The layer defaults to 1 when absent. An explicit title is written only to the pushed
        // layer's toolbar. refreshTitleBar then rebuilds the menu and, for layer 1, resets the
        // base title from the engine.
        val layer = effect.get<Int?>("layer") ?: 1
        val title = effect.get<String?>("title")
        if (title != null) {
            layers[effect.get<Int>("tab")]
                ?.findViewById<Toolbar>(R.id.toolbar)
                ?.let { it.title = title }
        }
        refreshTitleBar(effect.get<Int>("tab"), layer)
    }

    private fun showTab(effect: Table) {
        val tab = effect.get<Int>("tab")
        // Containers are hidden with INVISIBLE rather than GONE, so they keep their layout. The
        // bottom-nav item with the same index is checked, which relies on setupTabs adding menu
        // items and containers in the same order.
        tabContainer.forEach { it.visibility = View.INVISIBLE }
        tabContainer[tab].visibility = View.VISIBLE
        tabBar.menu.getItem(tab).isChecked = true
    }

    private fun setTabBarHidden(effect: Table) {
        val hidden = effect.get<Boolean>("hidden")
        val visibility = if (hidden) View.GONE else View.VISIBLE
        val contentView = findViewById<ViewGroup>(R.id.main)

        // Only the tab bar slides, over 200 ms. GONE removes it from layout so the content can
        // take its space.
        val transition: Transition = Slide(Gravity.BOTTOM).apply {
            duration = 200
            addTarget(R.id.tab_bar)
        }
        TransitionManager.beginDelayedTransition(contentView, transition)
        tabBar.visibility = visibility
    }

    private fun openSubscriptionManagement(effect: Table) {
        val product = effect.get<String>("product")
        val packageName = packageName
        // The store's subscription page is opened with the product and package as query
        // parameters. If starting it throws, the engine gets a store error carrying the exception
        // message.
        val url = "https://play.google.com/store/account/subscriptions?sku=$product&package=$packageName"
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        } catch (e: Exception) {
            Engine.call<Unit>("atrium", "on-store-error", atrium, "Manage subscriptions failed: ${e.localizedMessage ?: e.toString()}")
        }
    }

    private fun recreateSections(effect: Table) {
        val tab = effect.get<Int>("tab")
        val layer = effect.get<Int>("layer")
        // Layer 2 goes through refreshTab and its section-count check, while layer 1 rebinds the
        // whole base list.
        if (layer == 2) {
            refreshTab(tab)
        } else {
            getTabAdapter(tab).notifyDataSetChanged()
        }
    }

    private fun scrollToSection(effect: Table) {
        // A snap preference of 0 is LinearSmoothScroller.SNAP_TO_ANY, so scrolling stops once the
        // target is visible rather than aligning it to an edge. The base layer's list is scrolled
        // even when a layer is pushed, and nothing happens without a layout manager.
        val smoother = object : LinearSmoothScroller(this) { override fun getVerticalSnapPreference() = 0 }
        val tab = effect.get<Int>("tab")
        val recycler = getTabRecycler(tab)
        val manager = recycler.layoutManager ?: return
        smoother.targetPosition = effect.get<Int>("index")
        manager.startSmoothScroll(smoother)
    }

    /**
     * The dismiss button has no listener, so it only closes the dialog.
     */
    private fun showInfoDialog(effect: Table) {
        AlertDialog.Builder(this)
            .setTitle(effect.get<CharSequence?>("title"))
            .setMessage(effect.get<CharSequence?>("message"))
            .setPositiveButton(effect.get<CharSequence?>("dismiss-button-title"), null)
            .show()
    }

    private fun showWebView(effect: Table) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("file", effect.get<String?>("file"))
        startActivity(intent)
    }

    private fun runCallback(effect: Table) {
        val arguments = effect.get<Table?>("arguments")
        // Arguments come as a 1-based array table, are converted to an array, and atrium is put
        // first. Arguments {5, "x"} call the function as (atrium, 5, "x").
        val callArguments = arguments?.let { args ->
            (0 until args.length()).map { args.get<Value>(it + 1) }.toTypedArray()
        } ?: arrayOf()
        val allArguments = (listOf(atrium) + callArguments).toTypedArray()

        // The function name is read when the block runs, not when the effect arrives.
        val block = { Engine.call<Unit>("atrium", effect.get<String>("function"), *allArguments) }
        val seconds = effect.get<Long?>("delay")

        // A "delay" is in seconds and is posted to the main looper, so 2 becomes 2000 ms. Without
        // one the function runs at once.
        if (seconds != null)
            Handler(Looper.getMainLooper()).postDelayed({ block() }, (seconds * 1000))
        else
            block()
    }

    /**
     * Builds one bottom-nav item and one tab container per engine tab. Each container is a
     * FrameLayout whose child 0 is the base layer. Container order matches menu order, which
     * showTab and getLayerContainer depend on.
     */
    private fun setupTabs() {
        val menu = tabBar.menu
        val optionsCount = menu.size()
        val tabCount = tabContainer.childCount
        assert(optionsCount == tabCount)

        // The menu item and the container for a tab are added in the same loop iteration, so both
        // sit at index tab.
        val numTabs = Engine.call<Int>("atrium", "count-tabs", atrium)
        for (tab in 0 until numTabs) {
            val tabInfo = Engine.call<Table>("atrium", "tab", atrium, tab)
            val menuItem = tabBar.menu.add(tabInfo.get<CharSequence?>("title"))
            menuItem.icon = Assets.drawable(tabInfo.get<String>("icon"))
            menuItem.setOnMenuItemClickListener {
                dispatchEffects(tabInfo.get<Table?>("effects"))
                true
            }

            val layer = layoutInflater.inflate(R.layout.layer, tabBar, false)

            val recycler = layer.findViewById<RecyclerView>(R.id.recycler_view)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                recycler.setImportantForContentCapture(View.IMPORTANT_FOR_CONTENT_CAPTURE_NO_EXCLUDE_DESCENDANTS)
            }
            // The base list is addressed with layer 1 and uses the width-tracking linear layout
            // manager.
            recycler.adapter = AtriumTabAdapter(atrium, tab, 1, ::dispatchEffects)
            recycler.layoutManager = widthTrackingLayoutManager()

            val tabView = FrameLayout(this).also { it.addView(layer) }
            tabContainer.addView(tabView)
            refreshTitleBar(tab)
        }

        // Back first pops a pushed layer on the visible tab through the engine. Otherwise the
        // callback disables itself and re-dispatches so the next handler runs, then enables itself
        // again. With no visible tab it stays disabled.
        onBackPressedDispatcher.addCallback(this) {
            val tab = findVisibleTabIndex()
            if (tab != null) {
                if (layers.containsKey(tab)) {
                    Engine.call<Unit>("atrium", "pop-layer", atrium, tab)
                    drainPendingEffects()
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            } else {
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    /**
     * Like the grid in pushLayer, this reports the list width in dp to the engine before each
     * layout pass.
     */
    private fun widthTrackingLayoutManager() = object : LinearLayoutManager(this) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            val density = applicationContext.resources.displayMetrics.density
            Engine.call<Unit>(
                "atrium",
                "set-width",
                atrium, width / density
            )
            super.onLayoutChildren(recycler, state)
        }
    }

    /**
     * Returns the first container marked VISIBLE. It returns null only when every container has
     * been hidden.
     */
    private fun findVisibleTabIndex(): Int? {
        (0 until tabContainer.childCount).forEach {
            if (tabContainer[it].visibility == View.VISIBLE) {
                return it
            }
        }
        return null
    }

    /**
     * Only base layers carry an AtriumTabAdapter, so the cast fails if child 0's list holds
     * anything else.
     */
    private fun getTabAdapter(tabIndex: Int): AtriumTabAdapter {
        return getTabRecycler(tabIndex).adapter as AtriumTabAdapter
    }

    /**
     * Always reads child 0, the base layer, even when a layer is pushed above it.
     */
    private fun getTabRecycler(tabIndex: Int): RecyclerView {
        val wrapper = getLayerContainer(tabIndex)
        val baseLayer = wrapper.getChildAt(0)
        return baseLayer.findViewById<RecyclerView>(R.id.recycler_view)
    }

    private fun getLayerContainer(tab: Int) =
        tabContainer[tab] as FrameLayout

    /**
     * The order matters. Edge-to-edge comes before super. The environment is copied from extras
     * before the engine and store start. setContentView comes before setupTabs because the view
     * getters need the layout. Once the tabs exist, every tab gets a pop-layer call so the engine
     * starts with no pushed layers, and the effects this queues are drained in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        fun copyToEnvironment(extras: Bundle, key: String) {
            val value = extras.getString(key)
            if (value != null) {
                // Existing variables are overwritten, and a missing extra leaves the environment
                // unchanged.
                Os.setenv(key, value, true)
            }
        }

        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        intent.extras?.let { copyToEnvironment(it, "EG_FAKE_STORE") }
        intent.extras?.let { copyToEnvironment(it, "EG_FAKE_STORE_DELAY") }
        atrium = Atrium.table
        connectStore()
        setContentView(R.layout.activity_atrium)
        supportActionBar?.hide()
        setupTabs()
        val numTabs = Engine.call<Int>("atrium", "count-tabs", atrium)
        for (tab in 0 until numTabs) {
            Engine.call<Unit>("atrium", "pop-layer", atrium, tab)
        }
        // The initial tab bar visibility is set directly, without the slide transition that
        // setTabBarHidden uses.
        tabBar.visibility = if (Engine.call<Boolean>("atrium", "tab-bar-hidden?", atrium)) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground. Effects it queues reach the screen through the
        // observer registered in onStart.
        Engine.call<Unit>("atrium", "on-show", atrium)
    }

    override fun onStart() {
        super.onStart()
        // Effects queued while stopped, including those from onCreate, are drained before
        // observation resumes. onStop stops observing, so later effects wait in the queue.
        drainPendingEffects()
        Engine.observe(this) { drainPendingEffects() }
    }

    override fun onStop() {
        super.onStop()
        Engine.stopObserving(this)
    }

    /**
     * Billing state lives in the companion, so one client and one price cache serve every
     * instance. Listener callbacks post to the main looper before touching these fields or the
     * engine.
     */
    companion object : BillingClientStateListener, ProductDetailsListener, PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener {
        /**
         * Must be assigned before any "show-gameplay" effect is dispatched.
         */
        lateinit var showGameplay: (Activity, Int) -> Unit
        private lateinit var billingClient: BillingClient
        /**
         * Counts product detail queries still outstanding, from 0 to 2 per fetch. Prices are
         * reported once it returns to 0.
         */
        private var productQueries = 0
        /**
         * Launch parameters per product id, filled by priceLabel and required by purchase. Entries
         * are replaced but never cleared.
         */
        private var productParams: MutableMap<String, BillingFlowParams.ProductDetailsParams> = mutableMapOf()
        private var priceLabels: MutableList<String> = mutableListOf()
        /**
         * Set when fetchPrices is called while queries are outstanding, so one more fetch runs
         * after they finish.
         */
        private var needsRestore = false
        /**
         * Keeps a failed setup from being reported again until a setup succeeds.
         */
        private var logPurchaseError = false

        private fun acknowledge(purchase: Purchase) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params, this)
        }

        // Registers the purchase parameters for a product and returns its "id\tprice[\tperiod]" line.
        private fun priceLabel(details: ProductDetails): String? {
            val builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
            val offer = details.subscriptionOfferDetails?.firstOrNull()
            val phase = offer?.pricingPhases?.pricingPhaseList?.firstOrNull()
            // The price comes from the one-time offer, or else from the first pricing phase of the
            // first subscription offer. One-time products need a price, and subscriptions also
            // need an offer token. A subscription "monthly" priced "2,99 €" with period "P1M"
            // yields "monthly\t2,99 €\tP1M", while a one-time product has no period and yields two
            // fields.
            val price = details.oneTimePurchaseOfferDetails?.formattedPrice ?: phase?.formattedPrice
            val params = when (details.productType) {
                "inapp" -> if (price != null) builder.build() else null
                "subs" -> {
                    val offerToken = offer?.offerToken
                    if (price != null && offerToken != null) builder.setOfferToken(offerToken).build() else null
                }
                else -> null
            }
            if (price != null && params != null) {
                productParams[details.productId] = params
                val period = phase?.billingPeriod
                return "${details.productId}\t$price${if (period != null) "\t$period" else ""}"
            }
            return null
        }

        /**
         * A failed response still counts down, so the report isn't held back; it just adds no
         * lines. When the last query returns, the collected lines are joined with newlines, sent
         * and cleared. A deferred fetch then runs for whatever the engine still lists as unpriced.
         */
        override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
            Handler(Looper.getMainLooper()).post {
                val atrium = Atrium.table
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (details in productDetailsList) {
                        val label = priceLabel(details)
                        if (label != null) {
                            priceLabels.add(label)
                        }
                    }
                }
                productQueries -= 1
                if (productQueries == 0) {
                    Engine.call<Unit>("atrium", "did-fetch-prices", atrium, priceLabels.joinToString("\n"))
                    priceLabels.clear()
                    if (needsRestore) {
                        needsRestore = false
                        fetchPrices()
                    }
                }
            }
        }

        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            Handler(Looper.getMainLooper()).post {
                val atrium = Atrium.table
                // Each purchased item reports completion for every product it covers and is
                // acknowledged if it isn't yet. Any other state, such as pending, only ends the
                // wait for its products.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
                    for (purchase in purchases) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            for (product in purchase.products) {
                                Engine.call<Unit>("atrium", "on-purchase-did-complete", atrium, product)
                            }
                            if (!purchase.isAcknowledged) {
                                acknowledge(purchase)
                            }
                            continue
                        }
                        for (product in purchase.products) {
                            Engine.call<Unit>("atrium", "end-awaiting-purchase", atrium, product)
                        }
                    }
                    return@post
                }
                // Reached on a failure or on OK with no purchases. Cancellation and network errors
                // are not reported as store errors, and the wait is ended without naming a
                // product.
                val code = billingResult.responseCode
                if (code != BillingClient.BillingResponseCode.OK &&
                    code != BillingClient.BillingResponseCode.USER_CANCELED &&
                    code != BillingClient.BillingResponseCode.NETWORK_ERROR
                ) {
                    Engine.call<Unit>("atrium", "on-store-error", atrium, "Purchase error. [$code]")
                }
                Engine.call<Unit>("atrium", "end-awaiting-purchase", atrium)
            }
        }

        /**
         * The acknowledgment result is not inspected.
         */
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            Handler(Looper.getMainLooper()).post {
                val atrium = Atrium.table
                // A failure is reported once. A success clears the flag and tells the engine the
                // store connected.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    if (!logPurchaseError) {
                        logPurchaseError = true
                        Engine.call<Unit>("atrium", "on-store-error", atrium, "Store setup failed. [${billingResult.responseCode}]")
                    }
                    return@post
                }
                logPurchaseError = false
                Engine.call<Unit>("atrium", "on-store-did-connect", atrium)
            }
        }

        override fun onBillingServiceDisconnected() {
            // Reconnects on the main thread through connectStore, which reuses the client while it
            // isn't closed.
            Handler(Looper.getMainLooper()).post { connectStore() }
        }

        fun connectStore() {
            // An existing client is reused unless closed, and restarted only when DISCONNECTED; a
            // CONNECTING or CONNECTED client is left alone. Otherwise a new client is built on the
            // application context with pending one-time purchases enabled.
            if (::billingClient.isInitialized && billingClient.connectionState != BillingClient.ConnectionState.CLOSED) {
                if (billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
                    billingClient.startConnection(this)
                }
                return
            }
            billingClient = BillingClient.newBuilder(Assets.appContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build()
            billingClient.startConnection(this)
        }

        fun fetchPrices() {
            // A fetch requested while queries are running is deferred rather than doubled, and
            // onProductDetailsResponse runs it once they finish.
            if (productQueries > 0) {
                needsRestore = true
                return
            }
            val atrium = Atrium.table
            // Each group asks the engine for its unpriced product ids as a 1-based table and sends
            // one query only when that list isn't empty, so a fetch makes zero, one or two
            // queries.
            for ((group, productType) in listOf("one-time-purchases" to "inapp", "subscriptions" to "subs")) {
                val products = Engine.call<Table>("atrium", "unpriced-products", atrium, group)
                val productList = (0 until products.length()).map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(products.get<String>(it + 1))
                        .setProductType(productType)
                        .build()
                }.toList()
                if (productList.isNotEmpty()) {
                    productQueries += 1
                    billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                        this::onProductDetailsResponse
                    )
                }
            }
            // With nothing to query, an empty price list is reported at once so the engine isn't
            // left waiting.
            if (productQueries == 0) {
                Engine.call<Unit>("atrium", "did-fetch-prices", atrium, "")
            }
        }

        fun purchase(activity: Activity, product: String) {
            // Buying needs launch parameters from an earlier price fetch and an activity that
            // isn't destroyed. Otherwise the engine is told prices are unavailable and the wait
            // ends.
            val params = productParams[product]
            if (params != null && !activity.isDestroyed) {
                val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build()
                val result = billingClient.launchBillingFlow(activity, flowParams)
                // A successful launch returns here, and the outcome arrives later in
                // onPurchasesUpdated. A failed launch is reported unless it was a cancellation or
                // network error, ends the wait for this product, and reconnects when the service
                // was disconnected.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    val atrium = Atrium.table
                    if (result.responseCode != BillingClient.BillingResponseCode.USER_CANCELED &&
                        result.responseCode != BillingClient.BillingResponseCode.NETWORK_ERROR
                    ) {
                        Engine.call<Unit>("atrium", "on-store-error", atrium, "Purchase error. [${result.responseCode}]")
                    }
                    Engine.call<Unit>("atrium", "end-awaiting-purchase", atrium, product)
                    if (result.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        connectStore()
                    }
                }
                return
            }
            val atrium = Atrium.table
            Engine.call<Unit>("atrium", "on-store-error", atrium, "Store prices are unavailable. Please try again.")
            Engine.call<Unit>("atrium", "end-awaiting-purchase", atrium, product)
        }

        fun restorePurchases(requestId: Int, querySubscriptions: Boolean) {
            val atrium = Atrium.table
            val productTypes = listOfNotNull("inapp", if (querySubscriptions) "subs" else null)
            // The engine is told how many responses to expect: 1 for one-time products only, or 2
            // when subscriptions are also queried.
            Engine.call<Unit>("atrium", "begin-restoring-purchases", atrium, requestId, productTypes.size)
            val onPurchasesResponse: (BillingResult, List<Purchase>) -> Unit = { billingResult, purchases ->
                Handler(Looper.getMainLooper()).post {
                    // Each response reports the product ids of purchased items, newline-separated,
                    // under the same request id. A failed query reports an empty string.
                    val products = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchases
                            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                            .flatMap { it.products }
                    } else {
                        emptyList()
                    }
                    Engine.call<Unit>("atrium", "did-restore-purchases", Atrium.table, requestId, products.joinToString("\n"))
                }
            }
            for (productType in productTypes) {
                val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
                billingClient.queryPurchasesAsync(params, onPurchasesResponse)
            }
        }
    }
}
