package com.solvodor.lp

import puzzle.Level

/** One logic-grid puzzle: categories (name + items), clues and the solution as a set of puzzle indices. */
class Puzzle(
    val id: Int,
    val clues: List<String>,
    val difficulty: Level.Difficulty,
    private val title: String,
    private val categories: List<Level.Clue>,
    private val solution: Set<Int>,
    val storyTitle: String,
    val story: String,
) {
    fun title() = title
    fun solution() = solution
    fun textSource() = categories
}

enum class PuzzleCellState { EMPTY, MARKED_FALSE, MARKED_TRUE }

class PuzzleBoard(val cellStates: MutableList<PuzzleCellState?>) {
    /**
     * Null counts as empty.
     */
    fun isEmpty() = cellStates.all { it == null || it == PuzzleCellState.EMPTY }

    companion object {
        fun from(groupCount: BoardGroupCount) =
            PuzzleBoard(MutableList(BoardGeometry(groupCount).cellCount) { PuzzleCellState.EMPTY })
    }
}

/** The player's game: status 0 untouched, 1 in progress, 2 solved; elapsed time in ms; undo stack of moves. */
class PuzzleStatus(
    private var status: Int,
    var elapsedTime: Long,
    var hintsTaken: Int,
    private var board: PuzzleBoard,
    var entries: IntArray,
) {
    private var mistakes = 0
    /**
     * Each entry is one move's records, and undo pops a whole move.
     */
    private val moves: MutableList<MutableList<MoveRecord?>?> = mutableListOf()

    @JvmName("getStatus") fun status() = status
    fun setStatus(value: Int) { status = value }
    @JvmName("getBoard") fun board() = board
    fun setBoard(value: PuzzleBoard) { board = value }
    fun mistakes() = mistakes
    fun setMistakes(value: Int) { mistakes = value }
    fun moves() = moves
    /** Pushes one move (the cells it changed, with their states before) onto the undo stack. */
    fun setMoves(move: List<MoveRecord?>) { moves.add(move.toMutableList()) }
}

/** groupSize items per category; groupCount blocks per axis (categories - 1). */
class BoardGroupCount(private val groupSize: Int, private val groupCount: Int) {
    fun groupSize() = groupSize
    fun groupCount() = groupCount

    companion object {
        @JvmName("forPuzzle")
        fun create(puzzle: Puzzle) =
            BoardGroupCount(puzzle.textSource()[0].labels.size, puzzle.textSource().size - 1)
    }
}

/** The staircase of playable cells; a puzzle index counts them row by row. */
class BoardGeometry(private val groupCount: BoardGroupCount) {
    private val gs = groupCount.groupSize()
    private val rows = gs * groupCount.groupCount()
    /**
     * Prefix sums of playable cells per row. With gs 3 and 2 blocks, rows have 6,6,6,3,3,3 cells,
     * so starts is 0,6,12,18,21,24,27 and cellCount is 27.
     */
    private val starts = IntArray(rows + 1).also { for (r in 0 until rows) it[r + 1] = it[r] + boundary(r) }
    val cellCount get() = starts[rows]

    /** Playable columns in grid row [row]. */
    fun boundary(row: Int) = gs * (groupCount.groupCount() - row / gs)
    /**
     * Returns -1 for any cell off the staircase.
     */
    fun indexOf(row: Int, col: Int) = if (row in 0 until rows && col in 0 until boundary(row)) starts[row] + col else -1
    /**
     * Linear scan. A negative index throws NoSuchElementException, and an index past cellCount
     * falls in the last row.
     */
    fun rowOf(index: Int) = (0 until rows).last { starts[it] <= index }
    fun colOf(index: Int) = index - starts[rowOf(index)]

    /** Indices of the other cells in the same block row and block column as [index]. */
    fun blockLines(index: Int): List<Int> {
        val r = rowOf(index); val c = colOf(index)
        // boundary is a multiple of gs, so every column of this block is playable and no -1
        // appears here or in colCells.
        val rowCells = (0 until gs).map { indexOf(r, c / gs * gs + it) }
        val colCells = (0 until gs).map { indexOf(r / gs * gs + it, c) }
        // Always 2 * (gs - 1) cells.
        return (rowCells + colCells).filter { it != index }
    }
}

class MoveRecord(private val index: Int, private val state: PuzzleCellState?) {
    fun index() = index
    fun state() = state
}

object MoveLogic {
    fun revert(board: PuzzleBoard, move: List<MoveRecord?>?): PuzzleBoard {
        val states = board.cellStates.toMutableList()
        // Records restore their earlier states and null records are skipped. A null move gives an
        // unchanged copy.
        for (record in move.orEmpty()) if (record != null) states[record.index()] = record.state()
        return PuzzleBoard(states)
    }

    fun changedCells(before: List<PuzzleCellState?>, after: List<PuzzleCellState?>) =
        before.indices.filter { before[it] != after[it] }
}

/** A tap on a cell: empty -> cross -> circle (crossing the rest of its block row and column) -> empty. */
sealed class MoveTransition {
    companion object {
        fun create(cellId: Int, before: PuzzleBoard, undoBoard: PuzzleBoard?, groupCount: BoardGroupCount, geometry: BoardGeometry): MoveTransition {
            val states = before.cellStates.toMutableList()
            // A null cell is treated as empty.
            when (states[cellId] ?: PuzzleCellState.EMPTY) {
                PuzzleCellState.EMPTY -> states[cellId] = PuzzleCellState.MARKED_FALSE
                PuzzleCellState.MARKED_FALSE -> {
                    val others = geometry.blockLines(cellId)
                    // A circle already in the same block row or column blocks this one, and the
                    // board stays unchanged.
                    if (others.any { states[it] == PuzzleCellState.MARKED_TRUE }) return MoveFailure
                    for (i in others) states[i] = PuzzleCellState.MARKED_FALSE
                    states[cellId] = PuzzleCellState.MARKED_TRUE
                }
                PuzzleCellState.MARKED_TRUE -> {
                    // When the last move set this circle, its automatic crosses are taken back too.
                    if (undoBoard != null && undoBoard.cellStates[cellId] != states[cellId]) {
                        states.clear(); states.addAll(undoBoard.cellStates)
                    }
                    states[cellId] = PuzzleCellState.EMPTY
                }
            }
            return MoveSuccess(PuzzleBoard(states))
        }
    }
}

object MoveFailure : MoveTransition()

class MoveSuccess(private val board: PuzzleBoard) : MoveTransition() {
    fun board() = board
}

/** Wrong marks: a circle off the solution or a cross on it. */
class MistakeFinder private constructor(val mistakes: List<Int>) {
    companion object {
        /**
         * Empty cells never count as mistakes.
         */
        fun find(board: PuzzleBoard, solution: Set<Int>) = MistakeFinder(board.cellStates.indices.filter {
            val state = board.cellStates[it]
            (state == PuzzleCellState.MARKED_TRUE && it !in solution) || (state == PuzzleCellState.MARKED_FALSE && it in solution)
        })
    }
}

enum class CellCheck {
    NOT_FILLED, FILLED_CORRECTLY, FILLED_INCORRECTLY;

    companion object {
        /** Filled once as many circles stand as the solution has; correct when they are the solution's. */
        fun check(board: PuzzleBoard, solution: Set<Int>, geometry: BoardGeometry, groupCount: BoardGroupCount): CellCheck {
            val circles = board.cellStates.indices.filter { board.cellStates[it] == PuzzleCellState.MARKED_TRUE }.toSet()
            return when {
                // Only the count is compared first, so wrong circles still read NOT_FILLED until
                // the count matches.
                circles.size != solution.size -> NOT_FILLED
                circles == solution -> FILLED_CORRECTLY
                else -> FILLED_INCORRECTLY
            }
        }
    }
}
