/*
 * Tracks which board axes are highlighted and which cell is selected, turns both into one marker
 * per column and row, and carries them through a saved-state Bundle. BoardAxesHighlight holds the
 * axes. AxisMarkers.create combines them with a BoardSelection, and the selection wins on a shared
 * index. SavedGridState packs the four indices into one int array, and restoring reads them back
 * by position.
 */
package com.solvodor.lp

import android.os.Bundle
import android.os.Parcelable

class BoardSelection(private val row: Int, private val col: Int) {
    fun row() = row
    fun col() = col

    companion object {
        /**
         * Row and column come from the geometry's rowOf and colOf for that cell id.
         */
        fun fromCell(cellId: Int, geometry: BoardGeometry) = BoardSelection(geometry.rowOf(cellId), geometry.colOf(cellId))
    }
}

/** At most one highlighted column and one highlighted row; tapping the same header again clears it. */
class BoardAxesHighlight(private val geometry: BoardGeometry) {
    class Axis(private val index: Int) {
        fun index() = index
    }

    private var column: Axis? = null
    private var row: Axis? = null
    fun columnAxis() = column
    fun rowAxis() = row
    /**
     * Example: with column 2 highlighted, highlightColumn(2) clears it and highlightColumn(3)
     * moves it to 3.
     */
    fun highlightColumn(index: Int) { column = if (column?.index() == index) null else Axis(index) }
    fun highlightRow(index: Int) { row = if (row?.index() == index) null else Axis(index) }
    fun clear() { column = null; row = null }

    /**
     * A cell counts when its column matches the highlighted column or its row matches the
     * highlighted row. The result is the union of both lines. With no axis, index() is null, no
     * Int equals it, and the set is empty.
     */
    fun highlightedIds(): Set<Int> = (0 until geometry.cellCount).filter {
        geometry.colOf(it) == column?.index() || geometry.rowOf(it) == row?.index()
    }.toSet()
}

enum class AxisMarker { NONE, AXIS, SELECTION }

class AxisMarkers private constructor(private val columns: List<AxisMarker>, private val rows: List<AxisMarker>) {
    fun columnMarkers() = columns
    fun rowMarkers() = rows

    companion object {
        fun create(columnCount: Int, rowCount: Int, highlight: BoardAxesHighlight, selection: BoardSelection?): AxisMarkers {
            // The selected index is tested first, so it shows SELECTION even when it is also the
            // highlighted axis; a null selection or axis matches no index.
            fun marker(i: Int, axis: BoardAxesHighlight.Axis?, selected: Int?) = when (i) {
                selected -> AxisMarker.SELECTION
                axis?.index() -> AxisMarker.AXIS
                else -> AxisMarker.NONE
            }
            // Example: 4 columns, column axis 1 and selected column 3 give NONE, AXIS, NONE,
            // SELECTION.
            return AxisMarkers(List(columnCount) { marker(it, highlight.columnAxis(), selection?.col()) },
                List(rowCount) { marker(it, highlight.rowAxis(), selection?.row()) })
        }
    }
}

/** The grid's view state: marked cells, highlighted axes and selection (-1 = none), over the View's own state. */
class SavedGridState {
    private var superState: Parcelable? = null
    /**
     * Null elements are allowed here but dropped when the state is written to a Bundle.
     */
    private var highlighted: MutableList<Int?>? = null
    private var columnAxis = -1
    private var rowAxis = -1
    private var selectionRow = -1
    private var selectionCol = -1

    fun superState() = superState
    fun setSuperState(value: Parcelable?) { superState = value }
    fun highlighted(): List<Int?>? = highlighted
    fun setHighlighted(value: MutableList<Int?>) { highlighted = value }
    fun columnAxis() = columnAxis
    fun setColumnAxis(value: Int) { columnAxis = value }
    fun rowAxis() = rowAxis
    fun setRowAxis(value: Int) { rowAxis = value }
    fun selectionRow() = selectionRow
    fun setSelectionRow(value: Int) { selectionRow = value }
    fun selectionCol() = selectionCol
    fun setSelectionCol(value: Int) { selectionCol = value }

    companion object {
        private const val KEY = "grid-state"

        fun toParcelable(state: SavedGridState) = Bundle().apply {
            putParcelable("super", state.superState)
            // The highlighted list is written only when present, so a restore without it leaves
            // highlighted null.
            state.highlighted?.let { putIntArray("highlighted", it.filterNotNull().toIntArray()) }
            // The order is column axis, row axis, selection row, selection column; fromParcelable
            // reads these same positions.
            putIntArray(KEY, intArrayOf(state.columnAxis, state.rowAxis, state.selectionRow, state.selectionCol))
        }

        /** A state saved before the board existed is the View's own state. */
        @Suppress("DEPRECATION")
        fun fromParcelable(parcelable: Parcelable) = SavedGridState().apply {
            // Any parcelable without the int array, including one that is not a Bundle, is kept
            // whole as superState, and every index stays −1.
            val bundle = parcelable as? Bundle
            val values = bundle?.getIntArray(KEY)
            if (values == null) {
                superState = parcelable
                return@apply
            }
            superState = bundle.getParcelable("super")
            highlighted = bundle.getIntArray("highlighted")?.mapTo(ArrayList<Int?>()) { it }
            columnAxis = values[0]; rowAxis = values[1]; selectionRow = values[2]; selectionCol = values[3]
        }
    }
}
