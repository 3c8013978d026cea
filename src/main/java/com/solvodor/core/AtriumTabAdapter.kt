/*
 * Builds the list of sections for one tab and layer of an atrium, asking the Lua "atrium" module
 * for the section count and for each section's table. Each row is a SectionViewHolder holding a
 * vertical header list above a cell grid. The grid's row count, cell width, orientation and page
 * snapping are reset from the section on every bind. bindSection sets the optional background,
 * records the holder's two child adapters under the section index, then calls the holder's bind;
 * onViewRecycled removes those records again. All cell grids share one recycled view pool, and
 * each reader object pops one Lua value and returns it as a fixed Kotlin type for the engine calls
 * and table lookups.
 */
package com.solvodor.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper

import engine.SectionItemsAdapter as AtriumCellAdapter
import engine.SectionHeaderAdapter as AtriumHeaderAdapter
import engine.Assets
import engine.Value as LuaFunction
import engine.Engine as LuaStack
import engine.Table as LuaTable

import java.util.HashMap

import kotlin.reflect.KType
import kotlin.reflect.typeOf

import com.solvodor.logicproblems.R

/**
 * Lists the sections of one tab of an atrium, showing each as a header list above a grid of cells.
 * Every section is read from the "atrium" Lua module using the atrium table, this adapter's
 * tab and layer, and the adapter position.
 */
class AtriumTabAdapter(
    private val atrium: LuaTable,
    private val tab: Int,
    private val layer: Int,
    private val performEffects: (LuaTable) -> Unit,
    private val selecting: () -> Boolean = { false },
    private val toggleSelected: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Holds one section row, and is reused for other sections as the outer list scrolls. Item
    // width, span count, orientation and snap helper all persist from the previous section, so
    // bind sets or clears each of them every time instead of only when the section asks for them.
    class SectionViewHolder(
        view: View,
        private val atrium: LuaTable,
        private val tab: Int,
        private val layer: Int,
        performEffects: (LuaTable) -> Unit,
        selecting: () -> Boolean,
        toggleSelected: ((Int) -> Unit)?,
        sharedItemPool: RecyclerView.RecycledViewPool
    ) : RecyclerView.ViewHolder(view) {
        private val headerView: RecyclerView
        /**
         * Public so callers holding the view holder can reach the cell grid directly.
         */
        val cellsView: RecyclerView

        /**
         * Both child adapters are created with 0 as the section argument, and bind moves them to
         * the bound section through setSection.
         */
        val headerAdapter: AtriumHeaderAdapter
        val cellAdapter: AtriumCellAdapter
        private val gridLayout: GridLayoutManager

        /**
         * Cell width in dp for the bound section, or null to use the grid's default width; bind
         * writes it and checkLayoutParams reads it on each layout.
         */
        var itemWidth: Int? = null
            private set
        /**
         * Non-null only while the bound section pages; it is kept across rebinds so one helper
         * stays attached instead of a new one each time.
         */
        private var pagingHelper: PagerSnapHelper? = null

        /**
         * Runs once per holder, so everything here is shared by every section this holder later
         * shows.
         */
        init {
            headerView = view.findViewById(R.id.section_header)
            cellsView = view.findViewById(R.id.row_recycler_view)

            headerAdapter = AtriumHeaderAdapter(atrium, tab, layer, 0, performEffects)
            cellAdapter = AtriumCellAdapter(atrium, tab, layer, 0, performEffects, selecting, toggleSelected)

            headerView.setLayoutManager(LinearLayoutManager(view.context))
            headerView.adapter = headerAdapter

            // Starts as a horizontal grid with a single span; bind replaces the span count and
            // orientation from each section.
            gridLayout = object : GridLayoutManager(view.context, 1, RecyclerView.HORIZONTAL, false) {
                // Forces every cell to the section's item width (given in dp), if one is set
                override fun checkLayoutParams(param: RecyclerView.LayoutParams?): Boolean {
                    // A null param can't be adjusted, so it is reported as not valid.
                    if (param == null) return false
                    val itemWidth = itemWidth
                    // Density converts dp to pixels: an item width of 80 at density 2.5 gives 200
                    // pixels, and toInt drops any fraction.
                    val density = cellsView.getContext().resources.displayMetrics.density
                    if (itemWidth != null) {
                        param.width = (itemWidth * density).toInt()
                    } else {
                        // Without an item width a cell recycled from an earlier section gets the
                        // grid's default width back.
                        param.width = generateDefaultLayoutParams().width
                    }
                    // Returning true makes RecyclerView keep these params, now carrying the width
                    // written above, instead of generating new ones.
                    return true
                }
            }

            // The grid only gets its layout manager here; span count and orientation are set in
            // bind, once a section is known.
            cellsView.setLayoutManager(gridLayout)
            cellsView.adapter = cellAdapter

            // Every section's grid draws cells from the one pool owned by the outer adapter, so a
            // cell scrolled out of one section can be reused by another.
            cellsView.setRecycledViewPool(sharedItemPool)
            // With no per-list cache, cells that leave the screen go straight to the shared pool
            // instead of being held back for this grid alone.
            cellsView.setItemViewCacheSize(0)
            // The inner grid doesn't take part in nested scrolling with the outer list.
            cellsView.setNestedScrollingEnabled(false)
        }

        /**
         * The sectionIndex parameter is the adapter position. The Lua call passes the tab and layer
         * first and the position last.
         */
        fun bind(sectionIndex: Int) {
            // Fetches the same section table that bindSection already read; here it supplies
            // item-width, rows and paging. A nil result makes the reader return null, and the cast
            // to LuaTable then fails.
            val section = LuaStack.call(
                "atrium",
                "section",
                arrayOf<Any>(
                    this.atrium,
                    Integer.valueOf(this.tab),
                    Integer.valueOf(this.layer),
                    Integer.valueOf(sectionIndex)
                ),
                SectionTableReader
            ) as LuaTable
            // Both child adapters are moved to the new index and fully refreshed, because a reused
            // holder may still show another section's header and cells.
            headerAdapter.setSection(sectionIndex)
            headerAdapter.notifyDataSetChanged()
            cellAdapter.setSection(sectionIndex)
            cellAdapter.notifyDataSetChanged()

            // A missing or nil item-width pops as null, which sends checkLayoutParams back to the
            // default width.
            this.itemWidth = section.get("item-width", ItemWidthReader) as Int?

            val rows = (section.get("rows", RowsReader) as Number).toInt()
            // The span count is only written when it differs from the value the reused holder
            // already has.
            if (gridLayout.spanCount != rows) {
                gridLayout.spanCount = rows
            }

            // Scales prefetch with the row count: with 2 rows, 6 cells are prefetched when this
            // grid is first brought into view inside the outer list.
            gridLayout.initialPrefetchItemCount = rows * 3

            // Each value leads to one layout: nil (absent) gives a horizontal grid without
            // snapping, false gives a vertical grid, and true gives a horizontal grid with page
            // snapping.
            val paging = section.get("paging", PagingReader) as Boolean?
            val orientation = if (paging == false) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
            if (gridLayout.orientation != orientation) {
                gridLayout.orientation = orientation
            }

            // Only a section with paging true attaches a helper, and only when none is attached
            // yet.
            if (paging == true) {
                if (pagingHelper == null) {
                    val helper = PagingSnapHelper()
                    helper.attachToRecyclerView(cellsView)
                    pagingHelper = helper
                }
            } else {
                // Any other paging value removes a helper left over from an earlier section this
                // holder showed.
                val helper = pagingHelper
                if (helper != null) {
                    helper.attachToRecyclerView(null)
                    this.pagingHelper = null
                    // Clearing the fling listener leaves the grid with none, because attaching a
                    // snap helper throws IllegalStateException while another fling listener is
                    // still set.
                    cellsView.setOnFlingListener(null)
                }
            }
        }

        // Pops an optional Int from the Lua stack
        internal object ItemWidthReader : () -> Int? {
            override fun invoke(): Int? {
                // The type is fixed at Int?, so the nil check runs first and pops the value,
                // leaving null. Any other value goes through popInt, and the later branches are
                // never reached for this type.
                val _baseType: KType = typeOf<Int?>();
                var _value: Any? = null;
                if (_baseType == typeOf<Unit>()) {
                    _value = Unit;
                    LuaStack.popUnit(Unit);
                } else if (LuaStack.isNil()) {
                    LuaStack.popUnit(Unit);
                } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                    _value = LuaStack.popBoolean(Boolean);
                } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                    _value = LuaStack.popFloat(Float);
                } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                    _value = LuaStack.popString(String);
                } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                    _value = LuaTable.pop();
                } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                    _value = LuaFunction.pop();
                } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                    _value = LuaStack.popInt(Int).toLong();
                } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                    _value = LuaStack.popString(String);
                } else if (_baseType.classifier == typeOf<String?>().classifier) {
                    _value = LuaStack.popString(String);
                } else { throw IllegalStateException("cannot pop: " + _baseType) };
                // This reader may return null, which bind reads as "no item width".
                return _value as Int?;
            }
        }

        // Pops an Int from the Lua stack
        internal object RowsReader : () -> Int {
            override fun invoke(): Int {
                // Fixed at Int, so a non-nil value is popped by popInt. A nil value is popped too
                // but leaves null, and the cast below then throws.
                val _baseType: KType = typeOf<Int>();
                var _value: Any? = null;
                if (_baseType == typeOf<Unit>()) {
                    _value = Unit;
                    LuaStack.popUnit(Unit);
                } else if (LuaStack.isNil()) {
                    LuaStack.popUnit(Unit);
                } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                    _value = LuaStack.popBoolean(Boolean);
                } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                    _value = LuaStack.popFloat(Float);
                } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                    _value = LuaStack.popString(String);
                } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                    _value = LuaTable.pop();
                } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                    _value = LuaFunction.pop();
                } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                    _value = LuaStack.popInt(Int).toLong();
                } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                    _value = LuaStack.popString(String);
                } else if (_baseType.classifier == typeOf<String?>().classifier) {
                    _value = LuaStack.popString(String);
                } else { throw IllegalStateException("cannot pop: " + _baseType) };
                return _value as Int;
            }
        }

        // Pops an optional Boolean from the Lua stack
        internal object PagingReader : () -> Boolean? {
            override fun invoke(): Boolean? {
                // Fixed at Boolean?, so a non-nil value is popped by popBoolean, while nil pops to
                // null and stays null through the nullable cast.
                val _baseType: KType = typeOf<Boolean?>();
                var _value: Any? = null;
                if (_baseType == typeOf<Unit>()) {
                    _value = Unit;
                    LuaStack.popUnit(Unit);
                } else if (LuaStack.isNil()) {
                    LuaStack.popUnit(Unit);
                } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                    _value = LuaStack.popBoolean(Boolean);
                } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                    _value = LuaStack.popFloat(Float);
                } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                    _value = LuaStack.popString(String);
                } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                    _value = LuaTable.pop();
                } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                    _value = LuaFunction.pop();
                } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                    _value = LuaStack.popInt(Int).toLong();
                } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                    _value = LuaStack.popString(String);
                } else if (_baseType.classifier == typeOf<String?>().classifier) {
                    _value = LuaStack.popString(String);
                } else { throw IllegalStateException("cannot pop: " + _baseType) };

                return _value as Boolean?;
            }
        }

        // Pops a LuaTable from the Lua stack
        internal object SectionTableReader : () -> LuaTable {
            override fun invoke(): LuaTable {
                // Fixed at LuaTable, so a non-nil value comes from LuaTable.pop. A nil one leaves
                // null, which the non-null cast below rejects with an exception.
                val _baseType: KType = typeOf<LuaTable>();
                var _value: Any? = null;
                if (_baseType == typeOf<Unit>()) {
                    _value = Unit;
                    LuaStack.popUnit(Unit);
                } else if (LuaStack.isNil()) {
                    LuaStack.popUnit(Unit);
                } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                    _value = LuaStack.popBoolean(Boolean);
                } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                    _value = LuaStack.popFloat(Float);
                } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                    _value = LuaStack.popString(String);
                } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                    _value = LuaTable.pop();
                } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                    _value = LuaFunction.pop();
                } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                    _value = LuaStack.popInt(Int);
                } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                    _value = LuaStack.popInt(Int).toLong();
                } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                    _value = LuaStack.popString(String);
                } else if (_baseType.classifier == typeOf<String?>().classifier) {
                    _value = LuaStack.popString(String);
                } else { throw IllegalStateException("cannot pop: " + _baseType) };

                return _value as LuaTable;
            }
        }

        // Snaps paged sections to the start of a page, or to the last full page at the end
        class PagingSnapHelper : PagerSnapHelper() {
            /**
             * Decides which cell the grid settles on after a scroll or fling.
             */
            override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
                // Works because the grid's GridLayoutManager is a LinearLayoutManager; any other
                // manager would make this cast throw.
                val manager = layoutManager as LinearLayoutManager
                val first = manager.findFirstVisibleItemPosition()

                // With no visible cell there is nothing to snap to, so null means no snap.
                if (first == -1) return null

                val last = manager.findLastVisibleItemPosition()
                // The last index, not the count: 11 cells give 10. An empty grid never gets here,
                // because it has no visible position.
                val count = manager.itemCount - 1
                // When the last shown position is the final item, the target rounds the final
                // index down to a multiple of the span count. For example, with a final index of 10
                // and a span count of 3, the target is 9.
                if (last == count) {
                    // A horizontal grid fills each column top to bottom before the next, so the
                    // rounded index is the top cell of the last column. With 3 rows and indexes up
                    // to 10, the last column holds 9 and 10, and the snap lands on 9.
                    return manager.findViewByPosition(count - count % (layoutManager as GridLayoutManager).spanCount)
                } else {
                    // Otherwise the snap targets the first visible position, whose view is laid out.
                    return manager.findViewByPosition(first)
                }
            }

            /**
             * Paged sections are always horizontal, so only the x distance is worked out.
             */
            override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
                val result = IntArray(2)
                val helper = OrientationHelper.createHorizontalHelper(layoutManager)
                // The target's start edge, decorations included, is moved to the padded start: a
                // view starting at 340 with 16 start padding gives a scroll of 324.
                result[0] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
                // No vertical movement is ever asked for.
                result[1] = 0
                return result
            }
        }
    }

    // Maps each section index to the header adapter of the holder that bound it last; entries are
    // added in bindSection and removed in releaseHolder.
    val headerAdapters = HashMap<Int, AtriumHeaderAdapter>()
    // Same as headerAdapters, but for the cell adapters.
    val itemAdapters = HashMap<Int, AtriumCellAdapter>()
    // Created once per outer adapter and handed to every holder, so all sections of this tab and
    // layer share it.
    private val sharedItemPool: RecyclerView.RecycledViewPool

    init {
        sharedItemPool = RecyclerView.RecycledViewPool()
        // Up to 40 idle views of view type R.layout.atrium_cell are kept for reuse; other view
        // types keep the pool's default limit.
        sharedItemPool.setMaxRecycledViews(R.layout.atrium_cell, 40)
    }

    // Asked again by RecyclerView whenever it needs the size, so each call makes a fresh Lua call.
    override fun getItemCount(): Int {
        try {
            // The count comes from the Lua function "count-sections" in the "atrium" module,
            // called with the atrium, tab and layer.
            return (LuaStack.call("atrium", "count-sections", arrayOf<Any>(atrium, Integer.valueOf(tab), Integer.valueOf(layer)), SectionCountReader) as Number).toInt()
        } catch (e: Exception) {
        }

        // Any exception from the call or the cast, including a nil count that the reader can't
        // cast to Int, leaves the tab showing no sections.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        // The view is not attached here, because RecyclerView adds it to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.atrium_section, parent, false)
        return SectionViewHolder(view, atrium, tab, layer, performEffects, selecting, toggleSelected, sharedItemPool)
    }

    // The second parameter is the adapter position, which is the index of the section.
    override fun onBindViewHolder(sectionViewHolder: RecyclerView.ViewHolder, sectionIndex: Int) {
        // The cast holds because onCreateViewHolder only ever makes SectionViewHolder instances.
        bindSection(sectionViewHolder as SectionViewHolder, sectionIndex)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Forwarded so the holder's adapters are dropped from the two maps once it is recycled.
        releaseHolder(holder as SectionViewHolder)
    }

    // Pops an Int from the Lua stack
    internal object SectionCountReader : () -> Int {
        override fun invoke(): Int {
            // Fixed at Int, so a number is popped through popInt, while nil pops to null and makes
            // the final cast throw, which getItemCount catches.
            val _baseType: KType = typeOf<Int>();
            var _value: Any? = null;
            if (_baseType == typeOf<Unit>()) {
                _value = Unit;
                LuaStack.popUnit(Unit);
            } else if (LuaStack.isNil()) {
                LuaStack.popUnit(Unit);
            } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                _value = LuaStack.popBoolean(Boolean);
            } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                _value = LuaStack.popFloat(Float);
            } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                _value = LuaStack.popString(String);
            } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                _value = LuaTable.pop();
            } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                _value = LuaFunction.pop();
            } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                _value = LuaStack.popInt(Int).toLong();
            } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                _value = LuaStack.popString(String);
            } else if (_baseType.classifier == typeOf<String?>().classifier) {
                _value = LuaStack.popString(String);
            } else { throw IllegalStateException("cannot pop: " + _baseType) };
            return _value as Int;
        }
    }

    // Pops an optional LuaTable from the Lua stack
    internal object BackgroundReader : () -> LuaTable? {
        override fun invoke(): LuaTable? {
            // Fixed at LuaTable?, so a table comes from LuaTable.pop, while nil stays null and the
            // cast accepts it, which bindSection reads as "no background".
            val _baseType: KType = typeOf<LuaTable?>();
            var _value: Any? = null;
            if (_baseType == typeOf<Unit>()) {
                _value = Unit;
                LuaStack.popUnit(Unit);
            } else if (LuaStack.isNil()) {
                LuaStack.popUnit(Unit);
            } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                _value = LuaStack.popBoolean(Boolean);
            } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                _value = LuaStack.popFloat(Float);
            } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                _value = LuaStack.popString(String);
            } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                _value = LuaTable.pop();
            } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                _value = LuaFunction.pop();
            } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                _value = LuaStack.popInt(Int).toLong();
            } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                _value = LuaStack.popString(String);
            } else if (_baseType.classifier == typeOf<String?>().classifier) {
                _value = LuaStack.popString(String);
            } else { throw IllegalStateException("cannot pop: " + _baseType) };
            // The nullable cast lets a missing background come back as null instead of throwing.
            return _value as LuaTable?;
        }
    }

    // Pops an Int from the Lua stack
    internal object ColorReader : () -> Int {
        override fun invoke(): Int {
            // Fixed at Int and popped by popInt; bindSection passes the result to Assets.color,
            // and a nil color makes the cast throw.
            val _baseType: KType = typeOf<Int>();
            var _value: Any? = null;
            if (_baseType == typeOf<Unit>()) {
                _value = Unit;
                LuaStack.popUnit(Unit);
            } else if (LuaStack.isNil()) {
                LuaStack.popUnit(Unit);
            } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                _value = LuaStack.popBoolean(Boolean);
            } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                _value = LuaStack.popFloat(Float);
            } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                _value = LuaStack.popString(String);
            } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                _value = LuaTable.pop();
            } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                _value = LuaFunction.pop();
            } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                _value = LuaStack.popInt(Int).toLong();
            } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                _value = LuaStack.popString(String);
            } else if (_baseType.classifier == typeOf<String?>().classifier) {
                _value = LuaStack.popString(String);
            } else { throw IllegalStateException("cannot pop: " + _baseType) };
            return _value as Int;
        }
    }

    // Pops a Float from the Lua stack
    internal object OpacityReader : () -> Float {
        override fun invoke(): Float {
            // Fixed at Float and popped by popFloat; a nil opacity leaves null and the cast to
            // Float throws.
            val _baseType: KType = typeOf<Float>();
            var _value: Any? = null;
            if (_baseType == typeOf<Unit>()) {
                _value = Unit;
                LuaStack.popUnit(Unit);
            } else if (LuaStack.isNil()) {
                LuaStack.popUnit(Unit);
            } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                _value = LuaStack.popBoolean(Boolean);
            } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                _value = LuaStack.popFloat(Float);
            } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                _value = LuaStack.popString(String);
            } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                _value = LuaTable.pop();
            } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                _value = LuaFunction.pop();
            } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                _value = LuaStack.popInt(Int).toLong();
            } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                _value = LuaStack.popString(String);
            } else if (_baseType.classifier == typeOf<String?>().classifier) {
                _value = LuaStack.popString(String);
            } else { throw IllegalStateException("cannot pop: " + _baseType) };
            return _value as Float;
        }
    }

    // Pops a LuaTable from the Lua stack
    internal object SectionReader : () -> LuaTable {
        override fun invoke(): LuaTable {
            // The same dispatch as SectionTableReader: a table is popped by LuaTable.pop, and nil
            // ends in an exception from the non-null cast.
            val _baseType: KType = typeOf<LuaTable>();
            var _value: Any? = null;
            if (_baseType == typeOf<Unit>()) {
                _value = Unit;
                LuaStack.popUnit(Unit);
            } else if (LuaStack.isNil()) {
                LuaStack.popUnit(Unit);
            } else if (_baseType == typeOf<Boolean?>() || _baseType == typeOf<Boolean>()) {
                _value = LuaStack.popBoolean(Boolean);
            } else if (_baseType == typeOf<Int?>() || _baseType == typeOf<Int>()) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType == typeOf<Float?>() || _baseType == typeOf<Float>()) {
                _value = LuaStack.popFloat(Float);
            } else if (_baseType == typeOf<String?>() || _baseType == typeOf<String>()) {
                _value = LuaStack.popString(String);
            } else if (_baseType == typeOf<LuaTable?>() || _baseType == typeOf<LuaTable>()) {
                _value = LuaTable.pop();
            } else if (_baseType == typeOf<LuaFunction?>() || _baseType == typeOf<LuaFunction>()) {
                _value = LuaFunction.pop();
            } else if (_baseType.classifier == typeOf<Int?>().classifier) {
                _value = LuaStack.popInt(Int);
            } else if (_baseType.classifier == typeOf<Long?>().classifier) {
                _value = LuaStack.popInt(Int).toLong();
            } else if (_baseType.classifier == typeOf<CharSequence?>().classifier) {
                _value = LuaStack.popString(String);
            } else if (_baseType.classifier == typeOf<String?>().classifier) {
                _value = LuaStack.popString(String);
            } else { throw IllegalStateException("cannot pop: " + _baseType) };
            return _value as LuaTable;
        }
    }

    // Reads the section once here for its background, then hands over to the holder's bind, which
    // reads it again for layout. The adapter maps are updated before bind, so they already point
    // at this holder's adapters while it is filled.
    fun bindSection(viewHolder: SectionViewHolder, sectionIndex: Int) {
        // Arguments are the atrium, this adapter's tab and layer, and then the position.
        val section = LuaStack.call("atrium", "section", arrayOf<Any>(atrium, Integer.valueOf(tab), Integer.valueOf(layer), Integer.valueOf(sectionIndex)), SectionReader) as LuaTable

        val sectionView = viewHolder.itemView
        // A missing background pops as null, which selects the hidden case below.
        val sectionBackground = section.get("background", BackgroundReader) as LuaTable?
        val sectionBackgroundView = sectionView.findViewById<View>(R.id.section_background)


        // Both cases are set on every bind, so a reused holder never keeps the previous section's
        // background.
        if (sectionBackground != null) {
            sectionBackgroundView.setVisibility(View.VISIBLE)

            // The Lua color is an Int that Assets.color maps to the value given to
            // setBackgroundColor.
            sectionBackgroundView.setBackgroundColor(Assets.color((sectionBackground.get("color", ColorReader) as Number).toInt()))
            // The opacity becomes the view's alpha; View.setAlpha takes 0 to 1, where 0 is fully
            // transparent.
            sectionBackgroundView.setAlpha((sectionBackground.get("opacity", OpacityReader) as Number).toFloat())
        } else {
            // GONE hides the background view and frees the space it would take.
            sectionBackgroundView.setVisibility(View.GONE)
        }

        // put replaces any adapter already stored under this index, so the index maps to whichever
        // holder bound it last.
        headerAdapters.put(sectionIndex, viewHolder.headerAdapter)
        itemAdapters.put(sectionIndex, viewHolder.cellAdapter)

        // Must run after the maps are updated, since it moves the adapters to sectionIndex and
        // refreshes them.
        viewHolder.bind(sectionIndex)
    }

    // Called from onViewRecycled.
    fun releaseHolder(holder: SectionViewHolder) {
        // Runs the base RecyclerView.Adapter handling for the recycled holder.
        super.onViewRecycled(holder)

        // The holder does not store its section index, so entries are found by value. remove on
        // values drops only the first entry whose value matches.
        headerAdapters.values.remove(holder.headerAdapter)
        itemAdapters.values.remove(holder.cellAdapter)
    }
}
