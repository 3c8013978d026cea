package com.solvodor.lp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.SizeF
import puzzle.Level

/** Title band, header band and cell size, in content pixels. */
class BoardMetrics(private val titleHeight: Int, private val headerLength: Int, private val cellSize: Int) {
    fun start() = titleHeight.toFloat()
    fun length() = headerLength.toFloat()
    fun cellSize() = cellSize.toFloat()
}

/** Start of each grid column (and row): offsets[i] for grid line i. */
class BoardLayoutOffsets private constructor(private val offsets: FloatArray) {
    fun offsets() = offsets

    companion object {
        fun create(metrics: BoardMetrics, groupCount: BoardGroupCount) = BoardLayoutOffsets(
            FloatArray(groupCount.groupSize() * groupCount.groupCount()) { metrics.start() + metrics.length() + it * metrics.cellSize() })
    }
}

class CellBounds(private val origin: PointF, private val size: SizeF) {
    fun origin() = origin
    fun size() = size
}

/** Bounds of the playable cells, by puzzle index. */
class GridCellLayout(groupCount: BoardGroupCount, metrics: BoardMetrics, offsets: BoardLayoutOffsets) {
    private val cells: List<CellBounds>

    init {
        val geometry = BoardGeometry(groupCount)
        val o = offsets.offsets()
        val s = SizeF(metrics.cellSize(), metrics.cellSize())
        // x comes from the column's offset and y from the row's offset, so each cell is a square
        // of cellSize.
        cells = (0 until geometry.cellCount).map { CellBounds(PointF(o[geometry.colOf(it)], o[geometry.rowOf(it)]), s) }
    }

    fun cells() = cells
}

/** Bounds of the row headers (left band) and column headers (top band). */
class HeaderLayout(metrics: BoardMetrics, offsets: BoardLayoutOffsets) {
    /**
     * Row headers fill the left band from x = start, each one cell tall. Column headers mirror
     * this in the top band.
     */
    private val rows = offsets.offsets().map { CellBounds(PointF(metrics.start(), it), SizeF(metrics.length(), metrics.cellSize())) }
    private val columns = offsets.offsets().map { CellBounds(PointF(it, metrics.start()), SizeF(metrics.cellSize(), metrics.length())) }
    fun rowHeaders() = rows
    fun columnHeaders() = columns
}

/** Header texts: rows show category 0 then the last categories backwards; columns show categories 1.. in order. */
class BoardText private constructor(private val categories: List<Level.Clue>) {
    private val groupSize = categories[0].labels.size
    private val groupCount = categories.size - 1
    /**
     * With 4 categories (groupCount 3), row blocks 0, 1, 2 show categories 0, 3, 2 and column
     * blocks 0, 1, 2 show 1, 2, 3. PuzzleLoader.solutionOf uses the same rowBlock mapping.
     */
    fun rowCategory(block: Int) = categories[if (block == 0) 0 else groupCount + 1 - block]
    fun columnCategory(block: Int) = categories[block + 1]
    /**
     * it / groupSize picks the block and it % groupSize picks the item within it.
     */
    fun rowTexts() = (0 until groupSize * groupCount).map { rowCategory(it / groupSize).labels[it % groupSize] }
    fun columnTexts() = (0 until groupSize * groupCount).map { columnCategory(it / groupSize).labels[it % groupSize] }

    companion object {
        fun from(categories: List<Level.Clue>) = BoardText(categories)
    }
}

/** Draws the category names in the title band above and left of the headers. */
class TitleRenderer(context: Context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY; textAlign = Paint.Align.CENTER; textSize = 12 * context.resources.displayMetrics.density
    }

    fun titleHeight() = (paint.textSize * 1.6f).toInt()

    fun draw(canvas: Canvas, metrics: BoardMetrics, offsets: BoardLayoutOffsets, groupCount: BoardGroupCount, text: BoardText) {
        val o = offsets.offsets()
        val blockLength = metrics.cellSize() * groupCount.groupSize()
        // The baseline sits 0.4 text heights above the header band, inside the 1.6-high title
        // band.
        val baseline = metrics.start() - paint.textSize * 0.4f
        for (block in 0 until groupCount.groupCount()) {
            val from = o[block * groupCount.groupSize()]
            canvas.drawText(text.columnCategory(block).text, from + blockLength / 2, baseline, paint)
            canvas.save()
            // Rotating -90° about the row title's anchor makes it read bottom-up, centred on its
            // block in the left band.
            canvas.rotate(-90f, baseline, from + blockLength / 2)
            canvas.drawText(text.rowCategory(block).text, baseline, from + blockLength / 2, paint)
            canvas.restore()
        }
    }
}

/** Draws the thick lines between category blocks. */
class GridBorders(context: Context) {
    private val paint = Paint().apply { color = Color.BLACK; strokeWidth = 2 * context.resources.displayMetrics.density }

    fun draw(canvas: Canvas, metrics: BoardMetrics, offsets: BoardLayoutOffsets, groupCount: BoardGroupCount, width: Int) {
        val o = offsets.offsets()
        val gs = groupCount.groupSize()
        val gc = groupCount.groupCount()
        val end = { blocks: Int -> o[0] + blocks * gs * metrics.cellSize() }
        for (b in 0..gc) {
            // Block line b runs as far as the staircase reaches there.
            val at = end(b)
            canvas.drawLine(metrics.start(), at, end(gc - maxOf(b - 1, 0)), at, paint)
            canvas.drawLine(at, metrics.start(), at, end(gc - maxOf(b - 1, 0)), paint)
        }
    }
}
