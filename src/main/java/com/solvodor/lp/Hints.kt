package com.solvodor.lp

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.solvodor.logicproblems.R

sealed class HintResult {
    object NoHintsLeft : HintResult()
    object NoBoardHint : HintResult()
    class ClueHint(val clueNumber: Int, val message: String, val clue: Int) : HintResult()
    class MarkHint(val message: String, val cell: Int, val value: PuzzleCellState) : HintResult()
    class TextHint(val message: String) : HintResult()
}

/**
 * A hint from the board and the solution. An empty board gets the no-board hint (start from the clues); wrong marks
 * get a text hint; otherwise the first empty cell of the solution is circled, or else the first empty cell crossed;
 * a full board has no hints left. The answer comes back on the main thread.
 */
class HintProvider(private val context: Context, private val puzzle: Puzzle, private val groupCount: BoardGroupCount,
                   private val geometry: BoardGeometry) {
    fun request(board: PuzzleBoard, callback: Consumer<HintResult>) {
        val result = hintFor(board)
        // The answer is always posted, even from the main thread, so the callback never runs
        // inside request.
        Handler(Looper.getMainLooper()).post { callback.accept(result) }
    }

    private fun hintFor(board: PuzzleBoard): HintResult {
        // An empty board is checked before mistakes.
        if (board.isEmpty()) return HintResult.NoBoardHint
        val mistakes = MistakeFinder.find(board, puzzle.solution()).mistakes.size
        if (mistakes > 0) return HintResult.TextHint(context.resources.getQuantityString(R.plurals.hint_mistakes, mistakes, mistakes))
        // A null cell counts as empty.
        val empty = board.cellStates.indices.filter { (board.cellStates[it] ?: PuzzleCellState.EMPTY) == PuzzleCellState.EMPTY }
        // An empty cell of the solution comes first, then any empty cell. With none empty there
        // are no hints left.
        val cell = empty.firstOrNull { it in puzzle.solution() } ?: empty.firstOrNull() ?: return HintResult.NoHintsLeft
        val text = BoardText.from(puzzle.textSource())
        // The puzzle index maps to grid row and column, which pick the header texts named in the
        // hint.
        val row = text.rowTexts()[geometry.rowOf(cell)]
        val col = text.columnTexts()[geometry.colOf(cell)]
        return if (cell in puzzle.solution())
            HintResult.MarkHint(context.getString(R.string.hint_true, row, col), cell, PuzzleCellState.MARKED_TRUE)
        else HintResult.MarkHint(context.getString(R.string.hint_false, row, col), cell, PuzzleCellState.MARKED_FALSE)
    }
}
