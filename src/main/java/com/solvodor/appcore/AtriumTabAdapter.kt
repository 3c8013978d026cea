/*
 * Builds the list of sections for one tab, reading the section count and each section's settings
 * from Lua through callLua. Each bind sets the section's optional background and then attaches a
 * new SectionAdapter and a new RowAdapter. The RowAdapter's grid scrolls horizontally, and its
 * span count and item width come from the section table. Adapters made during binding are kept in
 * weak maps keyed by position. Paging sections get SectionSnapHelper, which snaps the row grid to
 * an item's start edge.
 */
package com.solvodor.appcore

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import ui.ColorUtils
import ui.RowAdapter
import ui.SectionAdapter
import java.util.WeakHashMap

class AtriumTabAdapter(
    private val tabIndex: Int,
    private val performEffects: (LuaTable) -> Unit)
    : RecyclerView.Adapter<AtriumTabAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Lua is asked for the count on every call, so the count always reflects the current Lua
     * state.
     */
    override fun getItemCount(): Int = callLua("atrium", "count-sections", arrayOf(tabIndex)) { pop<Int>() }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(viewGroup.context).inflate(
                    R.layout.atrium_tab, viewGroup, false))

    // Adapters last bound, keyed by section position
    val sectionAdapters = WeakHashMap<Int, SectionAdapter>()

    /**
     * Holds the row adapter last bound for each section position, in the same way as
     * sectionAdapters.
     */
    val rowAdapters = WeakHashMap<Int, RowAdapter>()

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The section table is fetched again on every bind, so Lua changes appear once the view is
        // rebound.
        val section = callLua("atrium", "section", arrayOf(tabIndex, position)) { pop<LuaTable>() }
        with (viewHolder.itemView) {
            // A null background table hides the background view and leaves the other views as they
            // are.
            val background = section.field("background") { pop<LuaTable?>() }
            with (findViewById<View>(R.id.section_background)) {
                if (background != null) {
                    visibility = View.VISIBLE
                    setBackgroundColor(ColorUtils.toColor(background.field("color") { pop<Int>() }))
                    // Opacity is applied as the view's alpha, so it fades the whole background
                    // view.
                    alpha = background.field("opacity") { pop<Float>() }
                } else {
                    visibility = View.GONE
                }
            }
            with (findViewById<RecyclerView>(R.id.section_recycler)) {
                // A new adapter is made on every bind, and it replaces any earlier entry at this
                // position.
                val sectionAdapter = SectionAdapter(tabIndex, position)
                sectionAdapters[position] = sectionAdapter
                layoutManager = LinearLayoutManager(viewHolder.itemView.context)
                adapter = sectionAdapter
            }
            with (findViewById<RecyclerView>(R.id.row_recycler)) {
                val paging = section.field("paging") { pop<Boolean?>() }
                if (paging == true) {
                    // SnapHelper.attachToRecyclerView throws if a different fling listener is
                    // already set, so the helper is only attached when none is present.
                    if (onFlingListener == null) {
                        val snapHelper = SectionSnapHelper()
                        snapHelper.attachToRecyclerView(this)
                    }
                } else {
                    // Removes the snap behaviour a recycled view may carry from a paging section,
                    // with the snap helper's scroll listener.
                    (onFlingListener as? SnapHelper)?.attachToRecyclerView(null)
                    onFlingListener = null
                }
                val rowAdapter = RowAdapter(tabIndex, position, performEffects)
                rowAdapters[position] = rowAdapter
                adapter = rowAdapter
                // Because the grid is horizontal, the span count is the number of rows. For
                // example, a value of 2 lays items out in two rows that scroll sideways.
                val spans = section.field("rows") { pop<Int>() }
                layoutManager = object : GridLayoutManager(context, spans,  RecyclerView.HORIZONTAL, false) {
                    // Each child's layout params pass through here, and the code uses this to
                    // force the item width in pixels. For example, an item-width of 120 at density
                    // 2.0 gives 240 px. A null width keeps the inflated width, and null params are
                    // rejected.
                    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                        lp ?: return false
                        val width = section.field("item-width") { pop<Int?>() }
                        val dp = context.resources.displayMetrics.density
                        if (width != null) {
                            lp.width = (width * dp).toInt()
                        }
                        return true
                    }
                }
            }
        }
    }

    /**
     * Snaps the chosen view so that its decorated left edge lines up with the start of the list
     * after padding.
     */
    private class SectionSnapHelper internal constructor() : SnapHelper() {
        override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager,
                                                  targetView: View): IntArray {
            val helper = OrientationHelper.createHorizontalHelper(layoutManager)
            // Only the horizontal distance is returned. For example, a start of 50 with 16 padding
            // scrolls by 34.
            return intArrayOf(helper.getDecoratedStart(targetView) - helper.startAfterPadding, 0)
        }

        override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
            // This cast throws for any other layout manager type. The GridLayoutManager used here
            // passes, because it is a subclass.
            layoutManager as LinearLayoutManager
            val first = layoutManager.findFirstVisibleItemPosition()
            // NO_POSITION means no item is visible, so null is returned and no snap happens.
            if (first != RecyclerView.NO_POSITION) {
                val last = layoutManager.findLastVisibleItemPosition()
                // Snaps to the last item when the end is visible, else to the first visible one
                val snapPosition = if (last == layoutManager.itemCount - 1) {
                    last
                } else {
                    first
                }
                return layoutManager.findViewByPosition(snapPosition)
            } else {
                return null
            }
        }
    }
}
