/*
 * Each shape draws one rectangle of the board onto a Canvas, using the paints set up in CellShape.
 * BoardCell pairs a shape with an optional tap action. HeaderCell and GridCell forward their
 * setters into the shape fields that draw() reads, so a change shows only on the next draw.
 * GridCellState.CELL takes precedence over highlighting when a grid cell is filled.
 */
package com.solvodor.lp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/** A drawn rectangle of the board. */
abstract class CellShape(context: Context, protected val rect: RectF) {
    /**
     * Density converts dp sizes into pixels: line width 1dp, corner text 14dp, mark strokes 2dp,
     * label offsets 3dp and 4dp.
     */
    protected val density = context.resources.displayMetrics.density
    protected val fill = Paint()
    protected val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = density; color = Color.GRAY }
    /**
     * This size is only a starting value; CornerCell and HeaderLabel overwrite it in each draw.
     */
    protected val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = rect.height() * 0.45f }
    /**
     * roundOut gives the smallest integer Rect that contains the float rect; for example, left
     * 10.2 and right 20.7 become 10 and 21.
     */
    private val bounds = Rect().also { rect.roundOut(it) }
    fun bounds() = bounds
    abstract fun draw(canvas: Canvas)
}

class CornerCell(context: Context, rect: RectF, private val title: String) : CellShape(context, rect) {
    override fun draw(canvas: Canvas) {
        // The corner title uses a fixed 14dp size whatever the cell size, and the clip keeps a
        // long title inside the rectangle.
        text.textSize = 14 * density
        canvas.save()
        canvas.clipRect(rect)
        canvas.drawText(title, rect.left + density * 4, rect.top + text.textSize, text)
        canvas.restore()
    }
}

class BlankCell(context: Context, rect: RectF) : CellShape(context, rect) {
    override fun draw(canvas: Canvas) {}
}

class HeaderLabel(context: Context, rect: RectF, private val label: String, private val isColumn: Boolean) : CellShape(context, rect) {
    var highlighted = false

    override fun draw(canvas: Canvas) {
        fill.color = if (highlighted) Color.rgb(255, 224, 130) else Color.rgb(236, 239, 241)
        canvas.drawRect(rect, fill)
        canvas.drawRect(rect, line)
        // A column label is drawn rotated, so its height runs across the rectangle's width. The
        // size is therefore taken from the width for columns and from the height for rows.
        text.textSize = (if (isColumn) rect.width() else rect.height()) * 0.45f
        canvas.save()
        if (isColumn) canvas.rotate(-90f, rect.centerX(), rect.centerY())
        // Half the length along the text direction moves the start to the (rotated) leading edge.
        // For a row header 120 px wide, x = centerX − 60 + 3dp = left + 3dp, and the baseline is
        // lowered by a third of the text size to sit near the middle.
        val half = (if (isColumn) rect.height() else rect.width()) / 2
        canvas.drawText(label, rect.centerX() - half + density * 3, rect.centerY() + text.textSize / 3, text)
        canvas.restore()
    }
}

class GridCellShape(context: Context, rect: RectF) : CellShape(context, rect) {
    var state: PuzzleCellState? = null
    var cellState = GridCellState.NONE
    var highlighted = false

    override fun draw(canvas: Canvas) {
        // The CELL state takes precedence over highlighting, so a cell picked out keeps its color
        // even on a highlighted axis.
        fill.color = when {
            cellState == GridCellState.CELL -> Color.rgb(255, 171, 145)
            highlighted -> Color.rgb(255, 243, 196)
            else -> Color.WHITE
        }
        canvas.drawRect(rect, fill)
        canvas.drawRect(rect, line)
        // With a 40 px cell the inset is 10, so the cross runs 10 px in from each corner and the
        // circle radius is 20 − 10 = 10.
        val inset = rect.width() * 0.25f
        // A fresh copy of the line paint keeps its stroke style, while the shared line paint stays
        // at 1dp for the border.
        val mark = Paint(line).apply { strokeWidth = density * 2 }
        // A null state draws only fill and border.
        when (state) {
            PuzzleCellState.MARKED_FALSE -> {
                mark.color = Color.rgb(198, 40, 40)
                canvas.drawLine(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset, mark)
                canvas.drawLine(rect.right - inset, rect.top + inset, rect.left + inset, rect.bottom - inset, mark)
            }
            PuzzleCellState.MARKED_TRUE -> {
                mark.color = Color.rgb(46, 125, 50)
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2 - inset, mark)
            }
            else -> {}
        }
    }
}

/** CELL marks a cell picked out by undo, a hint or the mistake check; NONE is normal. */
enum class GridCellState { NONE, CELL }

/**
 * The shape is fixed at construction; press() does nothing until an action has been set.
 */
open class BoardCell(private val shape: CellShape) {
    private var onActivated: Runnable? = null
    fun shape() = shape
    fun setOnActivated(action: Runnable) { onActivated = action }
    fun press() { onActivated?.run() }
}

class HeaderCell(private val label: HeaderLabel, private val index: Int, private val isColumn: Boolean) : BoardCell(label) {
    fun isColumn() = isColumn
    fun index() = index
    fun setHighlighted(value: Boolean) { label.highlighted = value }
}

class GridCell(private val gridShape: GridCellShape, val x: Int, val y: Int) : BoardCell(gridShape) {
    /**
     * Stays −1 until setPuzzleIndex is called, and id() returns it as is.
     */
    private var puzzleIndex = -1
    fun setPuzzleIndex(index: Int) { puzzleIndex = index }
    fun id() = puzzleIndex
    fun setState(state: PuzzleCellState?) { gridShape.state = state }
    fun setCellState(state: GridCellState) { gridShape.cellState = state }
    fun setHighlighted(value: Boolean) { gridShape.highlighted = value }
}
