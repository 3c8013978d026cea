/*
 * Builds a tabbed screen whose tabs, title bars and reactions all come from calls into the Lua
 * module "atrium", and carries out the effect tables that Lua hands back. Menu clicks and
 * title-bar clicks pass their effect lists to runEffects, which applies each one through
 * applyEffect and then drains Lua's queue of pending effects. While the activity is started, a Lua
 * listener reloads every tab when Lua state changes. Store work goes through the companion object,
 * which keeps the billing client, the known product details and the gameplay launcher for all
 * instances. It reposts each billing callback to the main looper before reporting the result to
 * Lua.
 */
package com.solvodor.appcore

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.system.Os
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.forEach
import androidx.core.view.get
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import platform.Platform

/**
 * The full-list refreshes in this class go through notifyDataSetChanged, whose lint warning this
 * annotation silences.
 */
@SuppressLint("NotifyDataSetChanged")
class AtriumActivity : AppCompatActivity() {

    /**
     * The cast holds only for views built by createTabs, which sets an AtriumTabAdapter on every
     * tab's list.
     */
    private fun getTabAdapter(tab: Int): AtriumTabAdapter {
        return getTabRecyclerView(tab).adapter as AtriumTabAdapter
    }

    /**
     * Tab views are children of tabContainer in creation order, so a tab index is also a child
     * index.
     */
    private fun getTabRecyclerView(tab: Int): RecyclerView {
        return tabContainer[tab].findViewById(R.id.tabContentRecyclerView)
    }

    /**
     * Adds one bottom-menu item and one inflated tab view per tab, with tab i at child i of
     * tabContainer. Lua's "tab" takes the same 0-based index.
     */
    private fun createTabs() {
        val menu = bottomNavigation.menu
        menu.size()
        tabContainer.childCount

        val count = callLua("atrium", "count-tabs") { it as Int }

        for (i in 0 until count) {
            val tab = callLua("atrium", "tab", i) { it as LuaTable }

            // The item's click listener runs the tab's "effects" list directly, so selecting a tab
            // does only what Lua asks, such as a "show-tab" effect.
            bottomNavigation.menu.add(tab.get("title") { it as CharSequence }).also { menuItem ->
                menuItem.icon = Platform.loadIcon(tab.get("icon") { it as String })

                menuItem.setOnMenuItemClickListener {
                    onEffectMenuItemClick(tab, it)
                }
            }

            val tabView = layoutInflater.inflate(R.layout.atrium_tab, bottomNavigation, false)

            tabView.findViewById<RecyclerView>(R.id.tabContentRecyclerView).let {
                it.adapter = AtriumTabAdapter(i, ::runEffects)
                // Before each layout pass, the tab's width is reported to Lua in dp. For example,
                // a width of 1080 px at density 3.0 sends 360.
                it.layoutManager = object : LinearLayoutManager(this) {
                    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                        val scale = applicationContext.resources.displayMetrics.density
                        callLua("atrium", "set-width", width / scale) { }

                        super.onLayoutChildren(recycler, state)
                    }
                }
            }

            tabContainer.addView(tabView)
        }
    }

    /**
     * Always returns true, which marks the click as handled.
     */
    private fun onEffectMenuItemClick(tab: LuaTable, it: MenuItem): Boolean {
        runEffects(tab.get("effects") { it as LuaTable? })
        return true
    }

    /**
     * Copies one string extra into the process environment, overwriting any earlier value. A
     * missing extra leaves the variable untouched.
     */
    private fun setEnvFromExtra(extras: Bundle, name: String) {
        val value = extras.getString(name)

        if (value != null) {
            Os.setenv(name, value, true)
        }
    }

    /**
     * Dispatches on the effect's "kind". An unknown kind throws IllegalStateException, and that
     * aborts the rest of the current effect list.
     */
    private fun applyEffect(effect: LuaTable) {
        when (val kind = effect.get("kind") { it as String }) {
            "browse" -> {
                val url = effect.get("url") { it as String }

                // The view intent is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK. Any exception, for example when no app handles the URL,
                // falls back to "fallback-url" if one is given; otherwise it is ignored.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    applicationContext.startActivity(intent)
                } catch (e: Exception) {
                    val fallbackUrl = effect.get("fallback-url") { it as String? }

                    if (fallbackUrl != null) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        applicationContext.startActivity(intent)
                    }
                }
            }
            "perform-updates" -> {
                val adapter = getTabAdapter(effect.get("tab") { it as Number }.toInt())
                val recyclerView = getTabRecyclerView(effect.get("tab") { it as Number }.toInt())
                val animated = effect.get("animated") { it as Boolean }

                // For non-animated updates, animators are removed from the tab list and from the
                // nested item list of every child currently attached, so the notifications below
                // apply without animation.
                if (!animated) {
                    recyclerView.itemAnimator = null

                    for (index in 0 until recyclerView.childCount) {
                        recyclerView.getChildAt(index).findViewById<RecyclerView>(R.id.itemRecyclerView)
                            .itemAnimator = null
                    }
                }

                val updates = effect.get("updates") { it as LuaTable }

                // The updates table is a 1-based Lua sequence, applied in order. Later indexes
                // must already account for earlier removals and insertions.
                for (updateIndex in 1..updates.length()) {
                    val update = updates.get(updateIndex) { it as LuaTable }

                    when (val updateKind = update.get("kind") { it as String }) {
                        "remove-items" -> {
                            // Item changes are routed by "section". When no item adapter is found
                            // for that section, the change is dropped without error.
                            val itemAdapter = adapter.itemAdapters[update.get("section") { it as Int }]

                            if (itemAdapter != null) {
                                itemAdapter.notifyItemRangeRemoved(
                                    update.get("index") { it as Number }.toInt(),
                                    update.get("count") { it as Number }.toInt(),
                                )
                            }
                        }
                        "reload-items" -> {
                            val itemAdapter = adapter.itemAdapters[update.get("section") { it as Int }]

                            if (itemAdapter != null) {
                                itemAdapter.notifyItemRangeChanged(
                                    update.get("index") { it as Number }.toInt(),
                                    update.get("count") { it as Number }.toInt(),
                                )
                            }
                        }
                        "insert-items" -> {
                            val itemAdapter = adapter.itemAdapters[update.get("section") { it as Int }]

                            if (itemAdapter != null) {
                                itemAdapter.notifyItemRangeInserted(
                                    update.get("index") { it as Number }.toInt(),
                                    update.get("count") { it as Number }.toInt(),
                                )
                            }
                        }
                        "rebind-section-header" -> {
                            val headerAdapter = adapter.headerAdapters[update.get("index") { it as Int }]

                            if (headerAdapter != null) {
                                // Notifies position 0 with a payload of true, which lets the
                                // header rebind partially instead of being fully recreated.
                                headerAdapter.notifyItemChanged(0, true)
                            }
                        }
                        "reload-sections" -> {
                            adapter.notifyItemRangeChanged(
                                update.get("index") { it as Number }.toInt(),
                                update.get("count") { it as Number }.toInt(),
                            )
                        }
                        "remove-sections" -> {
                            adapter.notifyItemRangeRemoved(
                                update.get("index") { it as Number }.toInt(),
                                update.get("count") { it as Number }.toInt(),
                            )
                        }
                        "insert-sections" -> {
                            adapter.notifyItemRangeInserted(
                                update.get("index") { it as Number }.toInt(),
                                update.get("count") { it as Number }.toInt(),
                            )
                        }
                        else -> throw IllegalStateException("unknown update kind: $updateKind")
                    }
                }

                // Restoration is posted so it runs on a later main-loop turn, after the
                // notifications above have been issued, instead of animating them.
                if (!animated) {
                    recyclerView.post {
                        restoreItemAnimator(recyclerView)
                    }

                    for (index in 0 until recyclerView.childCount) {
                        recyclerView.getChildAt(index).findViewById<RecyclerView>(R.id.itemRecyclerView).let {
                            it.post {
                                restoreItemAnimatorNested(it)
                            }
                        }
                    }
                }
            }
            "recreate-sections" -> {
                getTabAdapter(effect.get("tab") { it as Number }.toInt()).notifyDataSetChanged()
            }
            "reload-title-bar" -> {
                reloadTitleBar(effect.get("tab") { it as Number }.toInt())
            }
            "scroll-to-section" -> {
                // A vertical snap preference of 0 is LinearSmoothScroller.SNAP_TO_ANY. The list
                // scrolls only as far as needed to bring the section into view, without aligning
                // it to the top or bottom.
                object : LinearSmoothScroller(this) {
                    override fun getVerticalSnapPreference(): Int {
                        return 0
                    }
                }.also { scroller ->
                    getTabRecyclerView(effect.get("tab") { it as Number }.toInt()).layoutManager?.let { layoutManager ->
                        scroller.targetPosition = effect.get("index") { it as Number }.toInt()
                        layoutManager.startSmoothScroll(scroller)
                    }
                }
            }
            "show-tab" -> {
                val index = effect.get("tab") { it as Number }.toInt()

                // Tabs are stacked in one FrameLayout, so showing one means hiding all the others.
                // The bottom menu's checked item is synced by index.
                tabContainer.forEach { it.visibility = View.INVISIBLE }

                tabContainer[index].visibility = View.VISIBLE
                bottomNavigation.menu.getItem(index).isChecked = true
            }
            "set-tab-bar-hidden" -> {
                val visibility = if (effect.get("hidden") { it as Boolean }) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                // The delayed transition must begin before the visibility change below, so that
                // the change animates as a 200 ms slide from the bottom limited to the navigation
                // bar.
                findViewById<ViewGroup>(R.id.atriumRoot).apply {
                    TransitionManager.beginDelayedTransition(
                        this,
                        Slide(Gravity.BOTTOM).apply {
                            duration = 200L
                            addTarget(R.id.bottomNavigation)
                        },
                    )
                }

                bottomNavigation.visibility = visibility
            }
            "show-gameplay" -> {
                showGameplay(this)
            }
            "request-app-review" -> {
                // When the review request fails, onReviewTaskComplete does nothing and no error
                // reaches Lua.
                val manager = ReviewManagerFactory.create(this)
                manager.requestReviewFlow().addOnCompleteListener { task ->
                    onReviewTaskComplete(manager, task)
                }
            }
            "fetch-prices" -> {
                // Asks Lua for the not-yet-priced product IDs of each tag and queries them with
                // the matching store product type. An empty list skips the query, and results
                // arrive in onProductDetailsResponse.
                listOf(
                    "one-time-purchases" to "inapp",
                    "subscriptions" to "subs",
                ).forEach { (tag, type) ->
                    val unpricedProductIDs = callLua("atrium", "unpriced-products", tag) { it as LuaTable }

                    val products = (0 until unpricedProductIDs.length()).map { index ->
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(unpricedProductIDs.get(index + 1) { it as String })
                            .setProductType(type)
                            .build()
                    }.toList()

                    if (products.isNotEmpty()) {
                        val params = QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build()

                        billingClient.queryProductDetailsAsync(params, PurchaseListener::onProductDetailsResponse)
                    }
                }
            }
            "restore-purchases" -> {
                // Lua is told to begin restoring once per product type, because each query
                // response calls "end-restoring-purchases" exactly once. Two queries therefore
                // balance two begins.
                val productTypes = listOf("inapp", "subs")

                repeat(productTypes.size) {
                    callLua("atrium", "begin-restoring-purchases") { }
                }

                for (productType in productTypes) {
                    val params = QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build()

                    billingClient.queryPurchasesAsync(params, PurchaseListener::onQueryPurchasesResponse)
                }
            }
            "show-info-dialog" -> {
                AlertDialog.Builder(this)
                    .setTitle(effect.get("title") { it as CharSequence? })
                    .setMessage(effect.get("message") { it as CharSequence? })
                    .setPositiveButton(effect.get("dismiss-button-title") { it as CharSequence? }, null)
                    .show()
            }
            "show-web-view" -> {
                startActivity(
                    Intent(this, WebActivity::class.java).apply {
                        putExtra("title", effect.get("title") { it as String? })
                        putExtra("file", effect.get("file") { it as String? })
                    }
                )
            }
            "purchase" -> {
                // The product is looked up in the details gathered by earlier price fetches. When
                // no details match, nothing is launched. For a subscription, the first offer's
                // token is used, and the !! operators throw if the offer details are null.
                val product = effect.get("product") { it as String }

                productDetails.firstOrNull { it.productId == product }?.let { productDetails ->
                    val productDetailsParamsList = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails).also { productDetailsParams ->
                            if (productDetails.productType == "subs") {
                                productDetails.subscriptionOfferDetails!!.first()!!.let {
                                    productDetailsParams.setOfferToken(it.offerToken)
                                }
                            }
                        }
                        .build()
                        .let { listOf(it) }

                    val billingParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    billingClient.launchBillingFlow(this, billingParams)
                }
            }
            "launch-store-if-needed" -> {
                // Replaces the shared billing client with a new one each time and connects it. The
                // store-based effects need this to have run first, since billingClient is lateinit
                // and throws before it is set.
                billingClient = BillingClient.newBuilder(Platform.contextProvider().get() as Context)
                    .setListener(PurchaseListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build()
                billingClient.startConnection(PurchaseListener)
            }
            "callback" -> {
                // Optional Lua arguments are read as a 1-based sequence, and each one must be a
                // LuaFunction. No table gives an empty argument list.
                val arguments = effect.get("arguments") { it as LuaTable? }?.let { arguments ->
                    (0 until arguments.length()).map { index ->
                        arguments.get(index + 1) { value -> value as LuaFunction }
                    }.toTypedArray()
                } ?: emptyArray()

                val callbackFunction = {
                    callLua(
                        effect.get("module") { it as String },
                        effect.get("function") { it as String },
                        *arguments,
                    ) { }
                }

                // The delay is in seconds. For example, a delay of 2 posts the call 2000 ms later
                // on the main looper, while no delay calls it immediately.
                val delay = effect.get("delay") { it as Long? }

                if (delay == null) {
                    callbackFunction()
                } else {
                    Handler(Looper.getMainLooper()).postDelayed(
                        { callbackFunction() },
                        delay * 1000
                    )
                }
            }
            "show-congrats" -> {
                // The callbacks are stored on CongratsActivity's companion before the activity
                // starts, so it can reach gameplay and run effects through this class. The
                // unsupported callback throws IllegalStateException via error.
                CongratsActivity.also { activity ->
                    activity.unsupportedCallback = { error("unsupported callback") }
                    activity.showGameplayCallback = { showGameplay(this) }
                    activity.effectsCallback = ::runEffects
                }

                startActivity(Intent(this, CongratsActivity::class.java))
            }
            else -> throw IllegalStateException("unknown effect kind: $kind")
        }
    }

    private fun restoreItemAnimator(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    private fun restoreItemAnimatorNested(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = DefaultItemAnimator()
    }

    /**
     * A null list does nothing. Otherwise the effects run in order from 1 to length, and then any
     * effects Lua queued meanwhile are drained.
     */
    private fun runEffects(effects: LuaTable?) {
        if (effects == null) {
            return
        }

        for (index in 1..effects.length()) {
            applyEffect(effects.get(index) { it as LuaTable })
        }

        drainPendingEffects()
    }

    /**
     * The Lua listener is detached while queued effects are applied, so the state changes they
     * cause do not trigger reloadAllTabs partway through. Dequeuing stops at the first null.
     */
    private fun drainPendingEffects() {
        removeLuaListener(this)

        while (true) {
            val effect = callLua("atrium", "dequeue-pending-effect") { it as LuaTable? } ?: break
            applyEffect(effect)
        }

        // Re-arms the listener that onStart sets, so later state changes reload the tabs.
        addLuaListener(this) { reloadAllTabs() }
    }

    /**
     * Only a successful request launches the review flow. A failure is silently dropped.
     */
    private fun onReviewTaskComplete(manager: ReviewManager, task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            val reviewInfo = task.result
            manager.launchReviewFlow(this, reviewInfo)
        }
    }

    /**
     * Tells Lua to reload, then fully rebinds each tab and rebuilds its title bar. This relies on
     * "count-tabs" still matching the number of tabs that createTabs built.
     */
    private fun reloadAllTabs() {
        callLua("atrium", "reload") { }

        repeat(callLua("atrium", "count-tabs") { it as Int }) { tabIndex ->
            getTabAdapter(tabIndex).notifyDataSetChanged()
            reloadTitleBar(tabIndex)
        }
    }

    /**
     * Rebuilds the toolbar from scratch: the title is set, and the menu is cleared before Lua's
     * 1-based list of title-bar items is added back.
     */
    private fun reloadTitleBar(tabIndex: Int) {
        val tab = callLua("atrium", "tab", tabIndex) { it as LuaTable }

        val toolbar = tabContainer[tabIndex].findViewById<Toolbar>(R.id.tabTitleBar)
        toolbar.title = tab.get("title") { it as CharSequence? }
        toolbar.menu.clear()

        val titleBarItems = callLua("atrium", "title-bar-items", tabIndex) { it as LuaTable }

        for (index in 1..titleBarItems.length()) {
            val item = titleBarItems.get(index) { it as LuaTable }
            val title = item.get("title") { it as String? }
            val showsTitle = item.get("show-title") { it as Boolean }

            // The title is shown only when "show-title" is true. On API 26 and above it is still
            // used as the content description, so icon-only items keep a label.
            val menuItem = toolbar.menu.add(if (showsTitle) title else null).also { menuItem ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    menuItem.contentDescription = title
                }
            }

            val artwork = item.get("artwork") { it as String? }
            val color = item.get("color") { it as Int? }

            menuItem.icon = artwork?.let(Platform::loadIcon)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The tint applies only to the enabled state and only when Lua gives a color. A
                // null color clears any tint.
                menuItem.iconTintList = color?.let {
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_enabled)),
                        intArrayOf(Platform.resolveColor(it))
                    )
                }
            }

            menuItem.setOnMenuItemClickListener { menuItem ->
                onTitleBarMenuItemClick(item, menuItem)
            }

            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    private fun onTitleBarMenuItemClick(item: LuaTable, it: MenuItem): Boolean {
        runEffects(item.get("effects") { it as LuaTable? })
        return true
    }

    /**
     * These getters look the view up on every access, so they work only after setContentView in
     * onCreate.
     */
    private val bottomNavigation: BottomNavigationView
        get() = findViewById(R.id.bottomNavigation)

    private val tabContainer: FrameLayout
        get() = findViewById(R.id.tabContentContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The two store-related extras are copied into the environment before setContentView and
        // createTabs make their first Lua calls.
        intent.extras?.let {
            setEnvFromExtra(it, "EG_FAKE_STORE")
        }

        intent.extras?.let {
            setEnvFromExtra(it, "EG_FAKE_STORE_DELAY")
        }

        setContentView(R.layout.activity_atrium)

        // The action bar is hidden because each tab draws its own toolbar (tabTitleBar).
        supportActionBar?.also {
            it.hide()
        }

        createTabs()
        // The initial visibility is read from Lua with no transition. Later changes come through
        // "set-tab-bar-hidden".
        bottomNavigation.visibility =
            if (callLua("atrium", "tab-bar-hidden?") { it as Boolean }) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Notifies Lua on every resume, not only on the first.
        callLua("atrium", "on-show") { }
    }

    /**
     * Runs effects queued while the activity was stopped, then keeps reloadAllTabs registered as
     * the Lua listener until onStop.
     */
    override fun onStart() {
        super.onStart()

        drainPendingEffects()

        addLuaListener(this) {
            reloadAllTabs()
        }
    }

    override fun onStop() {
        super.onStop()
        // Detaches the listener so Lua state changes do not reload tab views while the activity is
        // stopped.
        removeLuaListener(this)
    }

    /**
     * A single companion object serves as every billing listener. Each callback posts its work to
     * the main looper, so the handlers and their Lua calls run on the main thread.
     */
    companion object PurchaseListener : ProductDetailsResponseListener,
        PurchasesResponseListener,
        PurchasesUpdatedListener,
        AcknowledgePurchaseResponseListener,
        BillingClientStateListener {

        /**
         * Must be assigned before any "show-gameplay" effect or congrats gameplay callback runs,
         * or the lateinit access throws.
         */
        lateinit var showGameplay: (Context) -> Unit

        /**
         * Accumulates across fetches and activity instances. Entries are only ever added, and
         * "purchase" uses the first entry with a matching product ID.
         */
        private var productDetails = mutableListOf<ProductDetails>()
        private lateinit var billingClient: BillingClient

        override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
            Handler(Looper.getMainLooper()).post {
                handleProductDetails(billingResult, productDetailsList)
            }
        }

        override fun onQueryPurchasesResponse(billingResult: BillingResult, purchaseList: MutableList<Purchase>) {
            Handler(Looper.getMainLooper()).post {
                handleRestoredPurchases(billingResult, purchaseList)
            }
        }

        override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
            Handler(Looper.getMainLooper()).post {
                handlePurchasesUpdated(billingResult, list)
            }
        }

        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        }

        /**
         * A non-OK setup result is dropped without telling Lua. Only a successful setup reports
         * "on-store-did-launch".
         */
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return
            }

            Handler(Looper.getMainLooper()).post {
                handleStoreLaunched()
            }
        }

        override fun onBillingServiceDisconnected() {
        }

        private fun handleStoreLaunched() {
            callLua("atrium", "on-store-did-launch") { }
        }

        /**
         * For each product, set-price receives the product ID, a currency symbol and a price. The
         * symbol comes from the first non-null of two accessor chains, and either value is null
         * when its chain yields null.
         */
        private fun handleProductDetails(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (productDetails in productDetailsList) {
                    val productId = productDetails.productId

                    val currencySymbol = productDetails.a()?.a()
                        ?: productDetails.d()?.firstOrNull()?.b()?.a()?.firstOrNull()?.b()

                    val price = productDetails.d()?.firstOrNull()?.b()?.a()?.firstOrNull()?.a()

                    callLua("atrium", "set-price", productId, currencySymbol, price) { }
                }
            }
            // Details are kept even when the response code is not OK, so later "purchase" effects
            // may find them.
            AtriumActivity.productDetails.addAll(productDetailsList)
        }

        /**
         * Purchases whose c() equals 1 report each ID in b() to Lua's "purchase". The others end
         * the wait for their IDs.
         */
        private fun handlePurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            if (billingResult.b() == 0 && !purchases.isNullOrEmpty()) {
                for (purchase in purchases) {
                    if (purchase.c() == 1) {
                        for (sku in purchase.b()) {
                            callLua("atrium", "purchase", sku) { }
                        }

                        // When f() is false, a parameters object is built from c0.a_2 with d(),
                        // then passed to billingClient.a along with PurchaseListener.
                        if (!purchase.f()) {
                            c0.a_2.b()
                                .b(purchase.d())
                                .a()
                                .let { acknowledgePurchaseParams ->
                                    billingClient.a(acknowledgePurchaseParams, PurchaseListener)
                                }
                        }
                    } else {
                        for (sku in purchase.b()) {
                            callLua("atrium", "end-awaiting-purchase", sku) { }
                        }
                    }
                }
                return
            }

            // Response codes 1 and 12 are not reported as store failures
            if (billingResult.b() != 1 && billingResult.b() != 12) {
                callLua("atrium", "on-store-did-fail", "Purchase error. [${billingResult.b()}]") { }
            }

            // Called with no ID, ending the wait however the purchase failed.
            callLua("atrium", "end-awaiting-purchase") { }
        }

        /**
         * Mirrors handlePurchasesUpdated but reports "restore-purchase" for each ID, and skips
         * purchases whose c() is not 1 without telling Lua.
         */
        private fun handleRestoredPurchases(billingResult: BillingResult, purchases: MutableList<Purchase>) {
            if (billingResult.b() == 0 && purchases.isNotEmpty()) {
                for (purchase in purchases) {
                    if (purchase.c() == 1) {
                        for (sku in purchase.b()) {
                            callLua("atrium", "restore-purchase", sku) { }
                        }

                        if (!purchase.f()) {
                            c0.a_2.b()
                                .b(purchase.d())
                                .a()
                                .let { acknowledgePurchaseParams ->
                                    billingClient.a(acknowledgePurchaseParams, PurchaseListener)
                                }
                        }
                    }
                }

                // Both branches end restoring exactly once, which keeps the begin and end calls
                // from "restore-purchases" balanced whether the query succeeds or fails.
                callLua("atrium", "end-restoring-purchases") { }
            } else {
                callLua("atrium", "end-restoring-purchases") { }
            }
        }
    }
}
