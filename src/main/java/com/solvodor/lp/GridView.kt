/*
 * Draws a zoomable logic-puzzle grid and turns taps into moves on a PuzzleStatus. setPuzzle stores
 * the puzzle and status and resets cells to null. The next onLayout runs initBoard, which builds a
 * square matrix of a corner cell, row and column headers, blank filler and grid cells, and then
 * reapplies any state kept by onRestoreInstanceState. A tap goes through onTap to the cell under
 * the point. Activating a grid cell runs a MoveTransition, and the changed cells are written both
 * to their GridCell views and to the status board, with move records that undoLastMove and
 * showMistakes also use. Marked cells, axis highlights and the selection live in view fields and
 * are written to a SavedGridState when the view saves its state.
 */
package com.solvodor.lp

import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Toast
import com.ellaria.activity.solve.view.TouchZoomView
import com.solvodor.logicproblems.R
import kotlin.math.ceil

class GridView(context: Context, attrs: AttributeSet?) : TouchZoomView(context, attrs) {

    private lateinit var puzzle: Puzzle
    /**
     * Set by onRestoreInstanceState and used once by applySavedState, which nulls it so later
     * layouts do not apply it again.
     */
    private var savedState: SavedGridState? = null
    // mutable cell grid
    private var cells: Array<Array<BoardCell?>>? = null
    private lateinit var titleRenderer: TitleRenderer
    internal lateinit var boardGroupCount: BoardGroupCount
    internal lateinit var boardGeometry: BoardGeometry
    private lateinit var gridViewBorders: GridBorders
    /**
     * Grid cells keyed by puzzle index, the running offset from initBoard, which is also the index
     * into the board's cellStates.
     */
    internal var gridCellsByPosition: HashMap<Int, GridCell> = HashMap<Int, GridCell>()
    /**
     * Side length of the cells matrix, counting the header row and header column.
     */
    private var size = 0

    private var selection: BoardSelection? = null
    internal lateinit var puzzleStatus: PuzzleStatus
        private set
    private lateinit var boardMetrics: BoardMetrics
    private lateinit var boardLayoutOffsets: BoardLayoutOffsets
    private lateinit var boardText: BoardText

    var onCompleted: Runnable? = null
    var onWrong: Runnable? = null
    var onBoardTouched: Runnable? = null
    private lateinit var boardAxesHighlight: BoardAxesHighlight

    /**
     * Cells marked with GridCellState.CELL after an undo, a mistakes check or a restore. It is
     * null when no cell is marked.
     */
    private var highlightedCells: MutableList<GridCell>? = null

    /**
     * Recomputed on every read by comparing the current status board with the solution.
     */
    val mistakesCount: Int
    get() {
        val board = puzzleStatus.board()
        val mistakes = MistakeFinder.find(board, puzzle.solution())
        return mistakes.mistakes.size
    }

    // create matrix with all styled cells
    private fun initBoard() {
        boardGroupCount = BoardGroupCount.create(puzzle)
        boardGeometry = BoardGeometry(boardGroupCount)
        boardAxesHighlight = BoardAxesHighlight(boardGeometry)
        boardText = BoardText.from(puzzle.textSource())

        val groupSize = boardGroupCount.groupSize()
        // Example: groupSize 4 gives boundarySteps ceil(2.0) = 2, and with 3 groups size is 1 + 4
        // * 3 = 13.
        val boundarySteps = ceil(groupSize / 2f).toInt()
        size = 1 + groupSize * boardGroupCount.groupCount()

        cells = Array(size) { arrayOfNulls<BoardCell>(size) }

        gridCellsByPosition = HashMap<Int, GridCell>()
        val titleHeight = titleRenderer.titleHeight()
        val usableWidth = width - titleHeight
        // The width left after the title band is split into size - 1 board columns plus
        // boundarySteps steps for the header band. With width 1000, title height 160 and the
        // numbers above, 840 / 14 gives a cellSize of 60 and a header band of 120.
        val cellSize = usableWidth / (size + boundarySteps - 1)
        boardMetrics = BoardMetrics(titleHeight, boundarySteps * cellSize, cellSize)
        boardLayoutOffsets = BoardLayoutOffsets.create(boardMetrics, boardGroupCount)

        val layout = GridCellLayout(boardGroupCount, boardMetrics, boardLayoutOffsets)
        val headers = HeaderLayout(boardMetrics, boardLayoutOffsets)
        // The corner cell spans the header band plus the board length in both directions.
        val length = boardMetrics.start() + boardMetrics.length()
        val blankSize = boardMetrics.cellSize()
        val offsets = boardLayoutOffsets.offsets()
        // offset counts only real grid cells, in row-major order (y outer, x inner), so it walks
        // layout.cells() and the board's cellStates in step.
        var offset = 0
        for (y in 0..<size) {
            for (x in 0..<size) {
                if(x == 0 && y == 0) {
                    val r = RectF().apply { set(0f, 0f, length, length) }
                    val corner = CornerCell(context, r, puzzle.title())
                    cells!![x][y] = BoardCell(corner)
                    continue
                }
                // Column 0 holds row headers and row 0 holds column headers. Their label and
                // bounds lists start at index 0, so one is subtracted.
                if(x == 0) {
                    val bounds = headers.rowHeaders()[y - 1]
                    val labelRect = cellBoundsToRect(bounds)
                    val label = boardText.rowTexts()[y - 1]
                    var headerLabel: HeaderLabel = HeaderLabel(context, labelRect, label,  /*isColumn=*/false)
                    val headerCell = HeaderCell(headerLabel, y,  /*isColumn=*/false)
                    headerCell.setOnActivated(Runnable { onRowHeaderTapped(headerCell) })
                    cells!![x][y] = headerCell
                    continue
                }
                if(y == 0) {
                    val bounds = headers.columnHeaders()[x - 1]
                    val labelRect = cellBoundsToRect(bounds)
                    val label = boardText.columnTexts()[x - 1]
                    val headerLabel = HeaderLabel(context, labelRect, label,  /*isColumn=*/true)
                    val headerCell = HeaderCell(headerLabel, x,  /*isColumn=*/true)
                    headerCell.setOnActivated(Runnable { onColumnHeaderTapped(headerCell) })
                    cells!![x][y] = headerCell
                    continue
                }
                val left = offsets[x - 1]
                val top = offsets[y - 1]
                // Cells at or past the row's boundary column are blank filler and take no puzzle
                // index.
                if (x - 1 >= boardGeometry.boundary(y - 1)) {
                    val r = RectF().apply { set(left, top, left + blankSize, top + blankSize) }
                    cells!![x][y] = BoardCell(BlankCell(context, r))
                } else {
                    val bounds = layout.cells()[offset]
                    createGridCell(offset, cellBoundsToRect(bounds), x, y)
                    offset++
                }
            }
        }
        invalidate()
    }

    private fun onRowHeaderTapped(headerCell: HeaderCell) {
        toggleHeaderHighlight(headerCell)
        invalidate()
    }

    private fun onColumnHeaderTapped(headerCell: HeaderCell) {
        toggleHeaderHighlight(headerCell)
        invalidate()
    }

    /**
     * Needs gridCellsByPosition and boardAxesHighlight, so onLayout calls it only right after
     * initBoard. Ids with no matching grid cell are skipped, and negative axis or selection values
     * are treated as not saved.
     */
    private fun applySavedState() {
        if(savedState == null) {
            return
        }
        val ids = savedState!!.highlighted()
        if (ids != null) {
            for (index in ids) {
                val gridCell = gridCellsByPosition[index]
                if (gridCell != null) {
                    gridCell.setCellState(GridCellState.CELL)
                    addHighlightedCell(gridCell)
                }
            }
        }
        val columnAxis = savedState!!.columnAxis()
        if(columnAxis >= 0) {
            boardAxesHighlight.highlightColumn(columnAxis)
        }
        val rowAxis = savedState!!.rowAxis()
        if(rowAxis >= 0) {
            boardAxesHighlight.highlightRow(rowAxis)
        }
        val row = savedState!!.selectionRow()
        val col = savedState!!.selectionCol()
        // A selection is restored only when both row and column are non-negative. Otherwise it is
        // cleared, which still refreshes the header highlights.
        updateSelection(if (row >= 0 && col >= 0) BoardSelection(row, col) else null)
        invalidate()
        savedState = null
    }

    private fun cellBoundsToRect(bounds: CellBounds): RectF {
        val left = bounds.origin().x
        val top = bounds.origin().y
        val right = left + bounds.size().width
        val bottom = top + bounds.size().height
        return RectF(left, top, right, bottom)
    }

    /**
     * Expects cells built by initBoard, because it casts the row 0 and column 0 entries to
     * HeaderCell. A header is lit when its AxisMarker is anything but NONE, and each grid cell is
     * lit when its id is among the axis highlight's ids.
     */
    private fun updateSelection(nextSelection: BoardSelection?) {
        selection = nextSelection

            val highlightedIds = boardAxesHighlight.highlightedIds()
            val lastLineIndex = size - 1
            // Both last-line arguments are size - 1, the number of board lines along each axis.
            val axisMarkers: AxisMarkers = AxisMarkers.create(
                lastLineIndex,
                lastLineIndex,
                boardAxesHighlight, nextSelection
            )
            for (i in 1..<size) {
                val column = cells!![i]
                val columnHeader = column[0] as HeaderCell?
                columnHeader!!.setHighlighted(axisMarkers.columnMarkers()[i - 1] != AxisMarker.NONE)
            }
            for (y in 1..<size) {
                val headerColumn = cells!![0]
                val rowHeader = headerColumn[y] as HeaderCell?
                rowHeader!!.setHighlighted(axisMarkers.rowMarkers()[y - 1] != AxisMarker.NONE)
            }

            for (cell in gridCellsByPosition.values) {
                cell.setHighlighted(highlightedIds.contains(cell.id()))
            }
        }

    private fun dismissNoMovesDialog(dialog: DialogInterface, _which: Int) {
        dialog.dismiss()
    }

    private fun dismissNoMistakesDialog(dialog: DialogInterface, _which: Int) {
        dialog.dismiss();
    }

    /**
     * offset is the puzzle index. It seeds the cell's state from the status board and keys
     * gridCellsByPosition.
     */
    private fun createGridCell(offset: Int, rect: RectF, x: Int, y: Int) {
        val gridShape = GridCellShape(context, rect)
        val gridCell = GridCell(gridShape, x, y)
        gridCell.setOnActivated(Runnable { this.onGridCellActivated(gridCell) })
        gridCell.setPuzzleIndex(offset)
        gridCell.setState(puzzleStatus.board().cellStates.get(offset))
        gridCellsByPosition[offset] = gridCell
        cells!![x][y] = gridCell
    }

    /**
     * Sets the status to 1, then asks MoveTransition for the board that follows from tapping this
     * cell. The revert of the newest recorded move is passed as well, and it is null when no move
     * is recorded.
     */
    private fun onGridCellActivated(gridCell: GridCell) {
        puzzleStatus.setStatus(1)
        val beforeBoard = puzzleStatus.board()
        val undoBoard = if (puzzleStatus.moves().isEmpty()) null else MoveLogic.revert(
            beforeBoard,
            puzzleStatus.moves().get(puzzleStatus.moves().size - 1)
        )

        val transition = MoveTransition.create(
            gridCell.id(),
            beforeBoard,
            undoBoard,
            boardGroupCount,
            boardGeometry
        )
        // A failed transition shows a centered toast and leaves the board, the moves and the
        // selection untouched.
        if (transition is MoveFailure) {
            val t = Toast.makeText(this.context, R.string.invalid_move, Toast.LENGTH_SHORT)
            t.setGravity(Gravity.CENTER, 0, 0)
            t.show()
            return
        }
        val success = transition as MoveSuccess
        val afterBoard = success.board()
        val moveRecords = ArrayList<MoveRecord?>()
        val beforeCellStates = beforeBoard.cellStates
        val afterCellStates = afterBoard.cellStates
        // Only changed cells that have a GridCell are recorded. Each record keeps the cell's state
        // before the move, so undoLastMove can put it back.
        for (index in MoveLogic.changedCells(beforeCellStates, afterCellStates)) {
            val changedGridCell = gridCellsByPosition[index]
            if (changedGridCell == null) {
                continue
            }
            moveRecords.add(MoveRecord(index, beforeCellStates.get(index)))
            changedGridCell.setState(afterCellStates.get(index))
        }
        puzzleStatus.setBoard(afterBoard)
        puzzleStatus.setMoves(moveRecords)
        // Header axis highlights are dropped and the selection moves to the tapped cell.
        boardAxesHighlight.clear()
        val selection = BoardSelection.fromCell(gridCell.id(), boardGeometry)
        updateSelection(selection)
        invalidate()
    }

    /**
     * Header indexes count the header row or column itself, so one is subtracted to get the axis.
     * Any cell selection is cleared.
     */
    fun toggleHeaderHighlight(headerCell: HeaderCell) {
        if (headerCell.isColumn()) {
            boardAxesHighlight.highlightColumn(headerCell.index() - 1)
        } else {
            boardAxesHighlight.highlightRow(headerCell.index() - 1)
        }
        updateSelection(null)
    }

    /**
     * Reverts the newest entry of puzzleStatus.moves(). The status board is rebuilt with
     * MoveLogic.revert, and each recorded cell gets its old state back and is marked.
     */
    fun undoLastMove() {
        if(cells == null) {
            return
        }
        clearHighlightedCells()
        val moves = puzzleStatus.moves()
        // With no moves left, an empty board's status goes back to 0 and a notice is shown instead
        // of reverting.
        if (moves.isEmpty()) {
            if (puzzleStatus.board().isEmpty()) puzzleStatus.setStatus(0)
            AlertDialogs.show(
                context,
                context.getString(R.string.no_moves),
                context.getString(android.R.string.ok),
                { dialog, which -> this.dismissNoMovesDialog(dialog, which) },
                null,
                null
            )
            invalidate()
            return
        }

        val lastMove = moves.get(moves.size - 1)!!
        val currentBoard = puzzleStatus.board()
        puzzleStatus.setBoard(MoveLogic.revert(currentBoard, lastMove))

        for (moveRecord in lastMove) {
            val gridCell = gridCellsByPosition[moveRecord!!.index()]
            if (gridCell == null) {
                continue
            }
            gridCell.setState(moveRecord.state())
            gridCell.setCellState(GridCellState.CELL)
            addHighlightedCell(gridCell)
        }

        // The entry is removed only after its records have been applied to the cells.
        puzzleStatus.moves().removeAt(moves.size - 1)
        invalidate()
    }

    /**
     * onBoardTouched fires on every tap once the board exists, even at status 2. Once status 2 is
     * set by a correct fill, taps do nothing else.
     */
    override fun onTap(x: Float, y: Float) {
        if(cells == null) {
            return
        }

        onBoardTouched?.run()
        if (puzzleStatus.status() == 2) {
            return
        }
        clearHighlightedCells()

        // Scans for the first cell whose bounds contain the tap, with the coordinates truncated to
        // Int. Only that cell is pressed and checked, and then the method returns.
        for (gridX in 0..<size) {
            for (gridY in 0..<size) {
                val boardCell = cells!![gridX][gridY]
                if (boardCell == null) {
                    continue
                }
                if (!boardCell.shape().bounds().contains(x.toInt(), y.toInt())) {
                    continue
                }
                boardCell.press()
                val currentBoard = puzzleStatus.board()
                // The whole board is checked after each press. A correct fill sets status 2 and
                // fires onCompleted, an incorrect one fires onWrong, and any other result does
                // nothing.
                val cellCheckResult = CellCheck.check(
                    currentBoard,
                    puzzle.solution(),
                    boardGeometry,
                    boardGroupCount
                )
                when (cellCheckResult) {
                    CellCheck.FILLED_CORRECTLY -> {
                        puzzleStatus.setStatus(2)
                        onCompleted?.run()
                    }

                    CellCheck.FILLED_INCORRECTLY -> {
                        onWrong?.run()
                    }

                    else -> {
                    }
                }
                return
            }
        }
    }

    /**
     * Draws in the zoomed space given by matrix: the cells first, then the title and the borders
     * on top of them.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.concat(matrix)

        if(cells == null) {
            return
        }
        for (gridX in 0..<size) {
            for (gridY in 0..<size) {
                val boardCell = cells!![gridX][gridY]
                if (boardCell != null) {
                    boardCell.shape().draw(canvas)
                }
            }
        }
        titleRenderer.draw(canvas, boardMetrics, boardLayoutOffsets, boardGroupCount,
            boardText
        )
        gridViewBorders.draw(canvas, boardMetrics, boardLayoutOffsets, boardGroupCount, width)
        canvas.restore()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // A layout before setPuzzle builds nothing; the layout after it builds the board.
        if(cells == null && this::puzzle.isInitialized) {
            initBoard()
            // A finished puzzle shows the solution as marked or unmarked cells.
            if(this::puzzleStatus.isInitialized && puzzleStatus.status() == 2) {
                // Each grid cell shows MARKED_TRUE when its puzzle index is in the solution and
                // MARKED_FALSE otherwise.
                for ((key, value) in gridCellsByPosition) {
                    value.setState(
                        if (puzzle.solution()
                                .contains(key)
                        ) PuzzleCellState.MARKED_TRUE else PuzzleCellState.MARKED_FALSE
                    )
                }
            }
            applySavedState()
        }
    }

    /**
     * The restored state is held in savedState until onLayout builds the board.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        savedState = SavedGridState.fromParcelable(state!!)
        super.onRestoreInstanceState(savedState!!.superState())
    }

    /**
     * Before the board exists, only the superclass state is saved. Marked cells are saved by id,
     * and the axis and selection fields are set only when present.
     */
    override fun onSaveInstanceState(): Parcelable? {
        if(cells == null) {
            return super.onSaveInstanceState()
        }

        val state = SavedGridState()
        state.setSuperState(super.onSaveInstanceState())
        if(highlightedCells != null) {
            val highlighted: MutableList<Int?> = ArrayList<Int?>(highlightedCells!!.size)
            for (cell in highlightedCells!!) {
                highlighted.add(cell.id())
            }
            state.setHighlighted(highlighted)
        }
        val columnAxis = boardAxesHighlight.columnAxis()
        if (columnAxis != null) {
            state.setColumnAxis(columnAxis.index())
        }
        val rowAxis = boardAxesHighlight.rowAxis()
        if (rowAxis != null) {
            state.setRowAxis(rowAxis.index())
        }
        if (selection != null) {
            state.setSelectionRow(selection!!.row())
            state.setSelectionCol(selection!!.col())
        }

        return SavedGridState.toParcelable(state)
    }

    /**
     * Creates the list lazily, so highlightedCells stays null while nothing is marked.
     */
    fun addHighlightedCell(grid: GridCell) {
        if (highlightedCells == null) {
            highlightedCells = ArrayList<GridCell>()
        }
        highlightedCells!!.add(grid)
    }

    /**
     * Returns each marked cell to GridCellState.NONE and resets the list to null.
     */
    fun clearHighlightedCells() {
        if(highlightedCells  == null || highlightedCells!!.isEmpty()) {
            return
        }
        for (highlightedCell in highlightedCells!!) {
            highlightedCell.setCellState(GridCellState.NONE)
        }
        highlightedCells!!.clear()
        highlightedCells = null
    }

    /**
     * Each wrong cell that has a GridCell is reset to EMPTY and marked. Its old state goes into a
     * move record, so undoLastMove can bring the mistake back, and the mistakes counter grows by
     * the number found.
     */
    fun showMistakes() {
        if(cells == null) {
            return
        }

        clearHighlightedCells()

        val mistakes = MistakeFinder.find(
            puzzleStatus.board(),
            puzzle.solution()
        )
        if (mistakes.mistakes.isEmpty()) {
            AlertDialogs.show(
                this.context,
                this.context.getString(R.string.no_mistakes),
                this.context.getString(android.R.string.ok),
                {dialog, which ->
                    run {
                        dismissNoMistakesDialog(dialog, which)
                    }
                },
                null,
                null
            )
            invalidate()
            return
        }

        val moveRecords: MutableList<MoveRecord?> = ArrayList<MoveRecord?>()
        // A copy of the current states is edited and then installed as a new PuzzleBoard.
        val nextStates: MutableList<PuzzleCellState?> = ArrayList<PuzzleCellState?>(puzzleStatus.board().cellStates)
        for (index in mistakes.mistakes) {
            val gridCell = gridCellsByPosition[index]
            if (gridCell == null) {
                continue
            }
            moveRecords.add(MoveRecord(index, puzzleStatus.board().cellStates[index]))
            val emptyState = PuzzleCellState.EMPTY
            gridCell.setState(emptyState)
            gridCell.setCellState(GridCellState.CELL)
            nextStates[index] = emptyState
            addHighlightedCell(gridCell)
        }
        puzzleStatus.setBoard(PuzzleBoard(nextStates))
        puzzleStatus.setMistakes(puzzleStatus.mistakes() + mistakes.mistakes.size)
        puzzleStatus.setMoves(moveRecords)
        invalidate()
    }

    /**
     * Drops marked cells, axis highlights and the selection together.
     */
    fun clearSelection() {
        clearHighlightedCells()
        boardAxesHighlight.clear()
        updateSelection(null)
        invalidate()
    }

    /**
     * Sets cells to null so the next onLayout rebuilds the board. onCompleted and onWrong are
     * cleared here, so callers set them after this call, while onBoardTouched is kept.
     */
    fun setPuzzle(puzzle: Puzzle, puzzleStatus: PuzzleStatus) {
        this.puzzle = puzzle
        this.puzzleStatus = puzzleStatus
        this.cells = null
        this.highlightedCells = null
        this.onCompleted = null
        this.onWrong = null
        gridViewBorders = GridBorders(context)
        titleRenderer = TitleRenderer(context)
    }
}
