/*
 * Links the stored puzzle data to the board model. PuzzleLoader builds a Puzzle from a
 * VolumeDatabase level and turns its solution words into board indices. It then rebuilds the
 * player's PuzzleStatus from the table that the "scaffold-lp" script returns, decoding a
 * DetailsFormatters string for unsolved games. AwardCalculator scores a solved game from its time
 * and hints. Stopwatch keeps play time in milliseconds. Dialogs and AlertDialogs open simple
 * two-button alert dialogs.
 */
package com.solvodor.lp

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import app.volume.VolumeDatabase
import engine.Table
import puzzle.Level

/** Reads a puzzle from the app's puzzle data, and the player's game from the engine's scaffold-lp state. */
object PuzzleLoader {
    fun load(id: Int): Puzzle {
        // An unknown id throws IllegalArgumentException instead of returning a partial puzzle.
        val level = VolumeDatabase.getInstance().getLevel(id) ?: throw IllegalArgumentException("no puzzle $id")
        val categories = level.goalClues
        // The item count of the first category sets the block size, and the blocks per axis are
        // one fewer than the categories. For example, 4 categories of 5 items give
        // BoardGroupCount(5, 3).
        val groupCount = BoardGroupCount(categories[0].labels.size, categories.size - 1)
        // The level's storyTitle fills both the title and the storyTitle slots. A null
        // allTrueWords gives an empty solution set.
        return Puzzle(level.id, level.clueWords, level.difficulty, level.storyTitle, categories,
            solutionOf(level.allTrueWords.orEmpty(), groupCount), level.storyTitle, level.story)
    }

    /** Each solution word pairs two items, e.g. "A1B2": item 1 of category A with item 2 of category B. */
    private fun solutionOf(words: List<String>, groupCount: BoardGroupCount): Set<Int> {
        val geometry = BoardGeometry(groupCount)
        val gs = groupCount.groupSize()
        // Category 0 is the top block row, and the others count up from the bottom. With 3 blocks,
        // category 3 is block row 1, category 2 is block row 2, and category 1 maps to block row
        // 3, which lies outside the grid.
        fun rowBlock(category: Int) = if (category == 0) 0 else groupCount.groupCount() + 1 - category
        // Column blocks run from category 1, so category 0 as a column gives a negative column,
        // and indexOf returns -1.
        fun index(rowCat: Int, rowItem: Int, colCat: Int, colItem: Int) =
            geometry.indexOf(rowBlock(rowCat) * gs + rowItem, (colCat - 1) * gs + colItem)
        return words.map { w ->
            val a = w[0] - 'A'; val ai = w[1] - '1'; val b = w[2] - 'A'; val bi = w[3] - '1'
            // Only one orientation of a pair lands inside the staircase, and the other gives -1,
            // so maxOf keeps the valid index. For example, with 5 items and 4 categories, "A1B2"
            // gives indexOf(0, 1) = 1, while the reverse asks for row 16 of 15 and gives -1. Words
            // with no valid orientation stay -1 and are removed by the filter.
            maxOf(index(a, ai, b, bi), index(b, bi, a, ai))
        }.filter { it >= 0 }.toSet()
    }

    fun loadState(puzzle: Puzzle): PuzzleStatus {
        val groupCount = BoardGroupCount.create(puzzle)
        val saved = LuaStack.callTable("scaffold-lp", "puzzle-state", Tracker.current.getState(), puzzle.id)
        // The script stores seconds, and the status keeps milliseconds; for example, 95 becomes
        // 95000.
        val elapsed = (saved?.get(Long::class.javaObjectType, "time-taken") ?: 0L) * 1000
        val hints = saved?.get(Int::class.javaObjectType, "hints-taken") ?: 0
        // Any award marks the puzzle as solved. The board is then rebuilt in full, with circles on
        // the solution cells and crosses everywhere else, and status 2 is set.
        if (saved?.get(Int::class.javaObjectType, "award") != null) {
            val solved = MutableList<PuzzleCellState?>(BoardGeometry(groupCount).cellCount) {
                if (it in puzzle.solution()) PuzzleCellState.MARKED_TRUE else PuzzleCellState.MARKED_FALSE
            }
            return PuzzleStatus(2, elapsed, hints, PuzzleBoard(solved), IntArray(puzzle.clues.size))
        }
        val details = saved?.get(String::class.java, "details")?.let { DetailsFormatters.decode(it) }
        // Saved details count only when they hold at least one mark. Otherwise the game restarts
        // as untouched (status 0) with an empty board, keeping the saved time and hints.
        if (details != null && !details.board.isEmpty()) return PuzzleStatus(1, elapsed, hints, details.board, details.entries)
        return PuzzleStatus(0, elapsed, hints, PuzzleBoard.from(groupCount), IntArray(puzzle.clues.size))
    }
}

/** The saved details of an unsolved game: one character per cell ('.', 'x', 'O'), '|', then the ticked clues ('0'/'1'). */
class DetailsFormatters(val board: PuzzleBoard, val entries: IntArray) {
    /**
     * Empty and null cells both write '.', and each tick is written as its decimal digits. For
     * example, [EMPTY, MARKED_FALSE, MARKED_TRUE] with ticks [0, 1] gives ".xO|01".
     */
    fun encode() = board.cellStates.joinToString("") {
        when (it) { PuzzleCellState.MARKED_FALSE -> "x"; PuzzleCellState.MARKED_TRUE -> "O"; else -> "." }
    } + "|" + entries.joinToString("")

    companion object {
        fun from(board: PuzzleBoard, entries: IntArray) = DetailsFormatters(board, entries)

        fun decode(text: String): DetailsFormatters {
            // The destructuring needs at least one '|' in the text.
            val (cells, ticks) = text.split('|')
            return DetailsFormatters(PuzzleBoard(cells.map {
                // Any character other than 'x' or 'O' reads as EMPTY, and ticks are the digit
                // minus '0'. For example, "x.O|10" gives [MARKED_FALSE, EMPTY, MARKED_TRUE] and
                // [1, 0].
                when (it) { 'x' -> PuzzleCellState.MARKED_FALSE; 'O' -> PuzzleCellState.MARKED_TRUE; else -> PuzzleCellState.EMPTY }
            }.toMutableList()), ticks.map { it - '0' }.toIntArray())
        }
    }
}

/** Award for a solved puzzle: 3 within the difficulty's target time, 2 within twice that, else 1; one less per hint, at least 1. */
object AwardCalculator {
    fun calculate(solved: Boolean, hintsTaken: Int, seconds: Long, difficulty: Level.Difficulty): Int? {
        if (!solved) return null
        val target = when (difficulty) { Level.Difficulty.easier -> 300; Level.Difficulty.medium -> 600; else -> 900 }
        // With medium (600 s), 700 s gives 2, and one hint brings it to 1. With easier, 250 s and
        // one hint give 2. Extra hints never go below 1.
        val byTime = if (seconds <= target) 3 else if (seconds <= 2L * target) 2 else 1
        return maxOf(1, byTime - hintsTaken)
    }
}

/** Elapsed milliseconds: a base plus the running span. */
class Stopwatch {
    private var base = 0L
    /**
     * -1 means stopped; otherwise this is the realtime clock reading when the current span began.
     */
    private var startedAt = -1L
    val elapsed get() = base + if (startedAt >= 0) SystemClock.elapsedRealtime() - startedAt else 0L

    /**
     * While running, the span restarts from now, so time before the call is not counted again on
     * top of the new base.
     */
    fun setElapsed(ms: Long) { base = ms; if (startedAt >= 0) startedAt = SystemClock.elapsedRealtime() }
    /**
     * Calling start while already running keeps the original start point.
     */
    fun start() { if (startedAt < 0) startedAt = SystemClock.elapsedRealtime() }
    /**
     * Folds the running span into base before clearing startedAt, so elapsed stays the same across
     * a stop.
     */
    fun stop() { base = elapsed; startedAt = -1 }
}

object Dialogs {
    /**
     * OK runs onYes, and cancel has no listener, so it just closes the dialog.
     */
    fun confirm(context: Context, message: String, onYes: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(android.R.string.ok, onYes).setNegativeButton(android.R.string.cancel, null).show()
    }
}

object AlertDialogs {
    /**
     * The labels and listeners go straight to the builder; a null listener makes its button only
     * close the dialog.
     */
    fun show(context: Context, message: String, positive: String, onPositive: DialogInterface.OnClickListener?,
             negative: String?, onNegative: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(positive, onPositive)
            .setNegativeButton(negative, onNegative).show()
    }
}
