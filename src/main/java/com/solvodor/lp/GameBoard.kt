/*
 * Binds a GridView, a Puzzle and its PuzzleStatus for the gameplay screen. Construction gives the
 * view the puzzle and wires its completion and wrong-answer callbacks. Most methods pass straight
 * through to the view. applyMark writes a hinted mark into the status as one undoable move,
 * updates and highlights the view cell, and runs onCompleted when the circles now match the
 * solution. showCompletion keeps the dialog it opens so that release can dismiss it. release also
 * detaches the view callbacks, so it belongs at the end of the screen's life.
 */
package com.solvodor.lp

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.game.NotificationView
import com.solvodor.logicproblems.R

/** Joins the grid view, the puzzle and the player's status for the gameplay screen. */
class GameBoard(
    private val activity: Activity,
    private val gridView: GridView,
    private val puzzle: Puzzle,
    private val status: PuzzleStatus,
    private val notifier: NotificationView,
    private val onCompleted: Runnable,
) {
    /**
     * The open solved dialog; it stays null until showCompletion has run.
     */
    private var completion: AlertDialog? = null

    init {
        gridView.setPuzzle(puzzle, status)
        gridView.onCompleted = onCompleted
        // Each wrong answer reported by the view shows the localized "not yet correct" message
        // through the notifier.
        gridView.onWrong = Runnable { notifier.show(activity.getString(R.string.gameplay_not_yet_correct)) }
        gridView.isClickable = true
        // Asks for a fresh layout pass now that the view holds this puzzle.
        gridView.requestLayout()
    }

    fun getState() = status
    /**
     * The group count and geometry are rebuilt from the puzzle on every call rather than cached.
     */
    fun getGroupCount() = BoardGroupCount.create(puzzle)
    fun getGeometry() = BoardGeometry(getGroupCount())
    fun clearSelection() = gridView.clearSelection()
    fun countErrors() = gridView.mistakesCount
    fun markErrors() = gridView.showMistakes()
    fun undo() = gridView.undoLastMove()

    fun clearErrorMarks() {
        gridView.clearHighlightedCells()
        gridView.invalidate()
    }

    /**
     * Looks up the view cell for this board index; the result is null when the view's map has no
     * entry for it.
     */
    fun positionOf(clue: Int): GridCell? = gridView.gridCellsByPosition[clue]

    fun select(cell: GridCell?) {
        // A null cell is ignored, so callers can pass a failed positionOf lookup straight in.
        if (cell == null) return
        cell.setCellState(GridCellState.CELL)
        gridView.addHighlightedCell(cell)
        gridView.invalidate()
    }

    /** A hinted mark: set, undoable, shown picked out; it may complete the puzzle. */
    fun applyMark(cell: Int, value: PuzzleCellState) {
        val board = status.board()
        // The record keeps the cell's state from before the change, so undoing this move restores
        // exactly that one cell.
        status.setMoves(listOf(MoveRecord(cell, board.cellStates[cell])))
        // The status gets a new PuzzleBoard built from a copy of the old cell list, not the old
        // list changed in place; status 1 then marks the game as in progress.
        status.setBoard(PuzzleBoard(board.cellStates.toMutableList().also { it[cell] = value }))
        status.setStatus(1)
        gridView.gridCellsByPosition[cell]?.setState(value)
        select(positionOf(cell))
        val groupCount = getGroupCount()
        // CellCheck compares circles with the solution, so a cross never completes the puzzle. For
        // example, with a 12-index solution, the twelfth correct circle returns FILLED_CORRECTLY;
        // status becomes 2 and onCompleted runs.
        if (CellCheck.check(status.board(), puzzle.solution(), BoardGeometry(groupCount), groupCount) == CellCheck.FILLED_CORRECTLY) {
            status.setStatus(2)
            onCompleted.run()
        }
    }

    /** The solved dialog; with a next puzzle it offers to open it. */
    fun showCompletion(nextPuzzleId: Int?) {
        val builder = AlertDialog.Builder(activity).setTitle(R.string.gameplay_solved)
            .setNegativeButton(R.string.gameplay_close, null)
        // The "next puzzle" button exists only when there is a next id. It starts GameplayActivity
        // with that id under "puzzle-id" and finishes this activity, so it is not left on the back
        // stack.
        if (nextPuzzleId != null) builder.setPositiveButton(R.string.gameplay_next_puzzle) { _, _ ->
            activity.startActivity(Intent(activity, GameplayActivity::class.java).putExtra("puzzle-id", nextPuzzleId))
            activity.finish()
        }
        completion = builder.show()
    }

    fun release() {
        // Clearing the callbacks stops the view from calling into this board after the screen is
        // done with it.
        gridView.onCompleted = null
        gridView.onWrong = null
        completion?.dismiss()
    }
}
