/*
 * Turns the sections of an atrium LuaTable into RecyclerView rows, each holding a header and a
 * nested grid of items. The adapter gets the section count and each section table through
 * LuaEngine, sets that section's background, then passes the table to a SectionViewHolder. Each
 * holder owns an ItemAdapter and a GridLayoutManager, and every holder draws item views from one
 * shared pool, so item views move between sections and their widths are set again on each layout.
 * A holder reads kind, rows, paging and item-width on every bind and changes only the settings
 * that differ.
 */
package com.solvodor.core

import K.c0_2
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.CarouselSnapHelper
import core.ItemAdapter
import core.LuaColor
import core.LuaEngine
import core.LuaTable

/**
 * The two callbacks are handed unchanged to every holder; when flatSections is true, rows show
 * only their header and background.
 */
internal class AtriumLayerAdapter(
    private val atrium: LuaTable,
    private val sectionIndex: Int,
    private val performEffects: (LuaTable) -> Unit,
    private val toggleSelected: (LuaTable) -> Unit,
    private val flatSections: Boolean = false,
) : RecyclerView.Adapter<AtriumLayerAdapter.SectionViewHolder>() {

    // One item view pool shared by the item lists of all sections.
    private val sharedItemPool: RecyclerView.RecycledViewPool =
        RecyclerView.RecycledViewPool().also {
            // The cap is keyed by the view type R.layout.atrium_item, so it applies only to items
            // reporting that type; any other type keeps the pool's default cap.
            it.setMaxRecycledViews(R.layout.atrium_item, 40)
        }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.atrium_section, viewGroup, false)
        // Every holder gets the same pool; which section it shows is not fixed here but supplied
        // at each bind.
        return SectionViewHolder(view, atrium, sectionIndex, performEffects, toggleSelected, sharedItemPool)
    }

    /**
     * Any exception from the Lua call yields zero sections, so a failing script leaves the list
     * empty instead of breaking layout.
     */
    override fun getItemCount(): Int = try {
        LuaEngine.call("atrium", "count-sections", arrayOf<Any?>(atrium, sectionIndex)) {
            LuaEngine.pop<Int>()
        }
    } catch (e: Exception) {
        0
    }

    override fun onBindViewHolder(viewHolder: SectionViewHolder, position: Int) {
        // Unlike getItemCount, this call is not guarded, so an exception here propagates out of
        // the bind.
        val section = LuaEngine.call("atrium", "section", arrayOf<Any?>(atrium, sectionIndex, position)) {
            LuaEngine.pop<LuaTable>()
        }

        val view = viewHolder.itemView
        val background = section.get("background") { LuaEngine.pop<LuaTable?>() }
        val backgroundView = view.findViewById<View>(R.id.section_background)
        // A section without a background hides the view, so a recycled row does not keep the
        // previous section's color; opacity is applied as the alpha of the background view alone.
        if (background != null) {
            backgroundView.visibility = View.VISIBLE
            backgroundView.setBackgroundColor(
                LuaColor.toAndroidColor(background.get("color") { LuaEngine.pop<Int>() }),
            )
            backgroundView.alpha = background.get("opacity") { LuaEngine.pop<Float>() }
        } else {
            backgroundView.visibility = View.GONE
        }

        if (flatSections) {
            viewHolder.bindHidden(section)
        } else {
            viewHolder.bind(position, section)
        }
    }

    class SectionViewHolder(
        view: View,
        atrium: LuaTable,
        sectionIndex: Int,
        private val performEffects: (LuaTable) -> Unit,
        toggleSelected: (LuaTable) -> Unit,
        sharedItemPool: RecyclerView.RecycledViewPool,
    ) : RecyclerView.ViewHolder(view) {

        private val headerContainer = view.findViewById<ViewGroup>(R.id.section_header)
        val recycler: RecyclerView = view.findViewById(R.id.section_items)
        private val itemAdapter =
            ItemAdapter(atrium, sectionIndex, 0, performEffects, toggleSelected)
        private val layoutManager = object : GridLayoutManager(view.context, 1, GridLayoutManager.HORIZONTAL, false) {
            // Make items a fixed number of dp wide
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): kotlin.Boolean {
                // RecyclerView checks each child's params during layout, and this override
                // rewrites the width before returning true; for example, itemWidth 120 at density
                // 2.75 gives 330 px.
                if (lp == null) return false
                val width = itemWidth
                val density = recycler.context.resources.displayMetrics.density
                if (width != null) {
                    lp.width = (width * density).toInt()
                } else {
                    // A view recycled from a section with an item width drops the forced width.
                    lp.width = generateDefaultLayoutParams().width
                }
                return true
            }
        }
        /**
         * Zero matches no layout, so the first header bind always inflates.
         */
        private var layoutRes = 0
        /**
         * Taken from a freshly inflated trailer and used whenever a trailer has no color of its
         * own.
         */
        private var defaultTextColor = 0
        private var snapHelper: CarouselSnapHelper? = null
        /**
         * Width in dp read from the section; null leaves item views at their default width and
         * turns off the end padding.
         */
        var itemWidth: Int? = null
            private set

        init {
            recycler.layoutManager = layoutManager
            recycler.adapter = itemAdapter
            recycler.setRecycledViewPool(sharedItemPool)
            // With no view cache, items scrolled off screen go straight to the shared pool for
            // other sections to reuse.
            recycler.setItemViewCacheSize(0)
            recycler.isNestedScrollingEnabled = false
            // The end padding depends on recycler.width, so it is computed again whenever the
            // bounds change.
            recycler.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                updateRightPadding()
            }
        }

        private fun bindHeader(section: LuaTable) {
            val header = section.get("header") { LuaEngine.pop<LuaTable?>() }
            if (header == null) {
                headerContainer.visibility = View.GONE
                headerContainer.contentDescription = null
                c0_2.m0(headerContainer, false)
                return
            }

            headerContainer.visibility = View.VISIBLE

            val layoutRes = if (section.get("kind") { LuaEngine.pop<String>() } == "promotions") {
                R.layout.atrium_promotions_header
            } else {
                R.layout.atrium_section_header
            }
            // The container is inflated again only when the header layout differs from the one
            // already there, so consecutive sections of the same kind reuse the existing views.
            val headerLayoutChanged = this.layoutRes != layoutRes
            if (headerLayoutChanged) {
                headerContainer.removeAllViews()
                LayoutInflater.from(headerContainer.context)
                    .inflate(layoutRes, headerContainer, true)
                this.layoutRes = layoutRes
            }

            val title = headerContainer.findViewById<TextView>(R.id.header_title)
            val subtitle = headerContainer.findViewById<TextView>(R.id.header_subtitle)
            val trailer = headerContainer.findViewById<TextView>(R.id.header_trailer)
            val effects = headerContainer.findViewById<ImageView>(R.id.header_effects)

            // The default color is read only right after inflation, before any trailer color is
            // set, so a color from an earlier section is never taken as the default.
            if (headerLayoutChanged) {
                defaultTextColor = trailer.textColors.defaultColor
            }

            title.text = header.get("title") { LuaEngine.pop() }
            subtitle.text = header.get("subtitle") { LuaEngine.pop() }

            val trailerTable = header.get("trailer") { LuaEngine.pop<LuaTable?>() }
            if (trailerTable != null) {
                trailer.visibility = View.VISIBLE

                val trailerColor = trailerTable.get("color") { LuaEngine.pop<Int?>() }
                trailer.text = trailerTable.get("text") { LuaEngine.pop() }
                trailer.setTextColor(
                    if (trailerColor == null) {
                        defaultTextColor
                    } else {
                        LuaColor.toAndroidColor(trailerColor)
                    },
                )
            } else {
                trailer.visibility = View.GONE
            }

            val effectsTable = header.get("effects") { LuaEngine.pop<LuaTable?>() }
            if (effectsTable != null) {
                effects.visibility = View.VISIBLE
                effects.setImageDrawable(
                    z.a_2.d(
                        headerContainer.context,
                        a1.d_2.e,
                    ),
                )
                effects.imageTintList = title.textColors
                // The listener captures this bind's effects table, so a recycled header acts on
                // its current section.
                headerContainer.setOnClickListener { performEffects(effectsTable) }
            } else {
                effects.visibility = View.GONE
                // Setting a click listener makes a view clickable, and clearing it does not undo
                // that, hence the explicit false on the next line.
                headerContainer.setOnClickListener(null)
                headerContainer.isClickable = false
            }

            val description = header.get("description") { LuaEngine.pop<String?>() }
            headerContainer.contentDescription = description
            // When the header has a description, the child views are hidden from accessibility, so
            // the container's description is announced once instead of each text.
            val importance = if (description != null) {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            } else {
                View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            }
            title.importantForAccessibility = importance
            subtitle.importantForAccessibility = importance
            trailer.importantForAccessibility = importance
            effects.importantForAccessibility = importance

            c0_2.A0(headerContainer, true)
            c0_2.m0(headerContainer, true)
        }

        // While snapping, pad the end so that the last item can reach the start.
        private fun updateRightPadding() {
            val width = itemWidth
            val density = recycler.resources.displayMetrics.density
            // Padding is added only when snapping is on and an item width is set, for example a
            // 1080 px recycler with 100 dp items at density 3 gives 1080 − 300 = 780 px; items
            // wider than the recycler give 0.
            val padding = if (snapHelper != null && width != null) {
                (recycler.width - (width * density).toInt()).coerceAtLeast(0)
            } else {
                0
            }
            if (recycler.paddingRight != padding) {
                // This zeroes the left and top padding and keeps the bottom padding set by bind.
                recycler.setPadding(0, 0, padding, recycler.paddingBottom)
            }
        }

        fun bind(position: Int, section: LuaTable) {
            val kind = section.get("kind") { LuaEngine.pop<String>() }
            val verticalPadding = if (kind == "promotions") {
                recycler.resources.getDimensionPixelSize(R.dimen.atrium_promotions_padding)
            } else {
                0
            }
            // Promotions sections get the same gap above the row and below the item list; the
            // recycler's right padding is reset here and restored by updateRightPadding at the end
            // of bind.
            itemView.setPadding(0, verticalPadding, 0, 0)
            recycler.setPadding(0, 0, 0, verticalPadding)
            bindHeader(section)

            // The check runs before the assignment, so the scroll is reset later only when the
            // holder now shows a different section.
            val positionChanged = itemAdapter.sectionPosition != position
            itemAdapter.sectionPosition = position
            // This is a full refresh, since the item adapter may now point at another section or
            // the same section may have new contents.
            itemAdapter.notifyDataSetChanged()

            itemWidth = section.get("item-width") { LuaEngine.pop<Int?>() }

            val rows = section.get("rows") { LuaEngine.pop<Int>() }
            if (layoutManager.spanCount != rows) {
                layoutManager.spanCount = rows
            }
            // Prefetches three lines' worth of items, for example 6 when rows is 2.
            layoutManager.initialPrefetchItemCount = rows * 3

            // Paging explicitly turned off stacks the items vertically.
            val pagination = section.get("paging") { LuaEngine.pop<Boolean?>() }
            // Only an explicit false stacks the items vertically; true or null keeps horizontal
            // scrolling.
            val scrollDirection = if (pagination == false) {
                GridLayoutManager.VERTICAL
            } else {
                GridLayoutManager.HORIZONTAL
            }
            if (layoutManager.orientation != scrollDirection) {
                layoutManager.orientation = scrollDirection
            }

            recycler.layoutParams = recycler.layoutParams.apply {
                // When paging is absent and the kind is not products, the list wraps its content;
                // every other case fills the parent width.
                width = if (pagination == null && kind != "products") {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            // The snap helper is created once and kept while paging stays true; in any other case
            // it is detached and dropped, which also removes the end padding.
            if (pagination == true) {
                if (snapHelper == null) {
                    snapHelper = CarouselSnapHelper().also { it.attachToRecyclerView(recycler) }
                }
            } else {
                snapHelper?.attachToRecyclerView(null)
                snapHelper = null
            }

            // Rebinding the same section keeps the user's scroll position, while a new section
            // stops any fling and starts again at the first item.
            if (positionChanged) {
                recycler.stopScroll()
                layoutManager.scrollToPositionWithOffset(0, 0)
            }

            // This runs last because it needs the itemWidth and snap helper set above.
            updateRightPadding()
        }

        fun bindHidden(section: LuaTable) {
            // Only the header is bound here, with the item list hidden; the section's background
            // is still set by onBindViewHolder.
            recycler.visibility = View.GONE
            bindHeader(section)
        }
    }

    private companion object
}
