/*
 * Draws a logic-puzzle grid of artwork, header labels and clickable answer cells, and turns taps
 * into state changes. Each change is mirrored into the GameState, pushed as an undo entry and
 * checked against the puzzle's solution words. setup or reset nulls the cell array, so the next
 * onLayout rebuilds it from the view width and puzzleStatus.cells and then applies any state held
 * from onRestoreInstanceState. Answer cells get ids in creation order, and that id indexes
 * puzzleStatus.cells and every UndoRecord. TouchZoomView supplies the pan and zoom matrix and
 * calls onTap with content coordinates.
 */
package com.ellaria.activity.solve.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Toast;

import board.BoardRenderer;
import board.GridState;

import com.ellaria.LogicApp;
import com.ellaria.logic.GameState;
import com.ellaria.logic.UndoRecord;
import com.solvodor.logicproblems.R;

import app.game.GridRules;

import grid.ArtworkCell;
import grid.Cell;
import grid.CellKey;
import grid.EmptyCell;
import grid.LineHeader;

import listener.CellClickListener;
import listener.CompleteListener;
import listener.TouchListener;

import puzzle.BoardChecker;
import puzzle.BoardGenerator;
import puzzle.Level;

import shape.ArtworkShape;
import shape.BoxShape;
import shape.EmptyShape;
import shape.LabelShape;

import app.puzzle.AccessUtils;
import app.puzzle.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logic puzzle grid.
 */
public class GridView extends TouchZoomView  {

    /**
     * Set after a 1 -> 2 tap whose records were pushed as an undo entry; a following 2 -> 0 tap
     * then reverts the newest entry. Cleared by a 0 -> 1 tap, by that revert, by undo and by
     * clearBoard.
     */
    boolean twoBoxesApplied;
    /**
     * Null and empty both mean no highlights; clearHighlights leaves it null, and
     * onSaveInstanceState saves ids only when it is non-null.
     */
    List<CellKey> highlightedCells;
    Level puzzle; // puzzle definition
    GameState puzzleStatus; // user moves and solve state
    /**
     * Indexed cells[col][row]: [0][0] is the artwork, column 0 and row 0 hold LineHeaders, and the
     * rest are CellKey answer cells or EmptyCell fillers. Null until onLayout builds it.
     */
    Cell[][] cells;
    BoardRenderer boardRenderer; // draws the grid decorations
    GridState savedState;
    CompleteListener completeListener;
    TouchListener touchListener;

    /**
     * Side length of the square cell array, headers included.
     */
    int cellCount;
    int gridSize; // items per category
    /**
     * Depth of the header cells in cellSize units; for example, gridSize 5 gives ceil(2.5) = 3.
     */
    int halfGridSize;
    float cellSize;
    /**
     * Set by solve; onTap ignores all taps while it is true.
     */
    boolean autoSolved = false;


    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a clickable cell.
     *
     * @param id      cell id
     * @param rect    cell bounds
     */
    private void createCell(final int id, RectF rect, int xPos, int yPos) {
        // Builds an answer cell at [xPos][yPos]. Its state is read from puzzleStatus.cells by id
        // after the click handler is attached, so setup must have supplied puzzleStatus first.
        final BoxShape box = new BoxShape(context, rect);
        final CellKey cell = new CellKey(box, xPos, yPos);
        cells[xPos][yPos] = cell;
        cell.setClickListener(new CellClickListener() {
            /**
             * Handles a tap on a cell.
             */
            @Override
            public void onClick() {
                int currentState = cell.getState();
                // status 1 marks the puzzle as started; onTap ignores taps once it is 2, and
                // undo on an empty history sets it to 0.
                puzzleStatus.status = 1;
                // Collects the previous state of every cell this tap changes; it becomes one undo
                // entry, so a single undo reverts the whole tap.
                HashMap<CellKey, UndoRecord> undoRecord = new HashMap<>();
                // States cycle 0 -> 1 -> 2 -> 0
                if (currentState == 0) {
                    cell.setState(1);
                    undoRecord.put(cell, new UndoRecord(cell.getId(), currentState));
                    twoBoxesApplied = false;
                    LogicApp.getAnalytics().playSound(context, 1);
                }
                else if (currentState == 1) {
                    // A null result refuses the move: the toast shows and the method returns
                    // before any state change or undo push, although status was already set to 1
                    // above.
                    HashMap<CellKey, UndoRecord> undo = GridRules.collectLineRecords(gridSize, cells, cell.getRow(), cell.getColumn());
                    if (undo == null) {
                        Toast warn = Toast.makeText(context, R.string.two_boxes_true_error, Toast.LENGTH_SHORT);
                        warn.setGravity(Gravity.CENTER, 0, 0);
                        warn.show();
                        return;
                    }
                    undo.put(cell, new UndoRecord(cell.getId(), currentState));
                    undoRecord.putAll(undo);
                    cell.setState(2);
                    twoBoxesApplied = true;
                    LogicApp.getAnalytics().playSound(context, 7);
                }
                else if (currentState == 2) {
                    // Reapplies the newest undo entry, normally the one pushed by the 1 -> 2 tap
                    // that set twoBoxesApplied, and records each cell's current state so that
                    // undoing this tap restores them. The entry stays in undoHistory. Inside the
                    // loop, cell is the looked-up cell and shadows the tapped one.
                    if (twoBoxesApplied && puzzleStatus.undoHistory.isEmpty() == false) {
                        int lastUndoIdx = puzzleStatus.undoHistory.size() - 1;
                        for (UndoRecord record : puzzleStatus.undoHistory.get(lastUndoIdx)) {
                            puzzleStatus.cells[record.getCell()] = record.getState();
                            CellKey cell = GridRules.findCellById(cells, record.getCell());
                            if (cell != null) {
                                undoRecord.put(cell, new UndoRecord(record.getCell(), cell.getState()));
                                cell.setState(record.getState());
                            }
                        }
                        twoBoxesApplied = false;
                    }

                    cell.setState(0);
                    // If the loop already recorded the tapped cell, this put replaces that record,
                    // so the tapped cell's undo state is 2.
                    undoRecord.put(cell, new UndoRecord(cell.getId(), currentState));
                    LogicApp.getAnalytics().playSound(context, 0);
                }
                // Reached by every branch except the refused 1 -> 2 tap, so each accepted tap adds
                // exactly one undo entry.
                puzzleStatus.pushUndo(undoRecord);
                puzzleStatus.restoreCells(undoRecord);
                GridRules.applyCrossHighlight(cells, cell);
                invalidate();
            }
        });
        cell.setId(id);
        // Ids are indexes into puzzleStatus.cells, so a saved board reloads cell by cell.
        cell.setState(puzzleStatus.cells[id]);
    }



    /**
     * Builds all cells of the grid.
     */
    private void initCells() {
        // The layout comes from the puzzle. For example, 4 labels per category and 4 goal clues
        // give labelCount 3, cellCount 13 and halfGridSize 2, so the width splits into 13 + 2 - 1
        // = 14 units, with each header 2 units deep. getWidth needs a laid-out view, so this runs
        // from onLayout.
        gridSize = puzzle.getLabelCount();
        int labelCount = puzzle.goalClues.size() - 1;
        halfGridSize = (int) Math.ceil(gridSize / 2f);
        cellCount = (gridSize * labelCount) + 1;
        cells = new Cell[cellCount][cellCount];
        int nextId = 0;
        float width = getWidth();
        cellSize = width / (cellCount + halfGridSize - 1);
        for (int row = 0; row < cellCount; row++) {
            for (int col = 0; col < cellCount; col++) {
                RectF rect = new RectF();

                // top-left corner
                if (col == 0 && row == 0) {
                    rect.set(0, 0, cellSize * halfGridSize, cellSize * halfGridSize);
                    ArtworkShape artwork = new ArtworkShape(getContext(), rect, puzzle.artwork);
                    cells[col][row] = new ArtworkCell(artwork);
                }

                // first column
                else if (col == 0) {
                    // The offset makes row r span from (r + halfGridSize - 1) to (r +
                    // halfGridSize) units, so row 1 starts right at the artwork's bottom edge.
                    final float topOffset = (halfGridSize - 1) * cellSize;
                    final float yMin = (row * cellSize) + topOffset;
                    final float yMax = (row * cellSize) + (cellSize * halfGridSize);
                    rect.set(0, yMin, cellSize * halfGridSize, yMax);

                    int rowNum = row - 1;
                    int colNamesList;
                    // Chooses the clue list for this row's label. With gridSize 4 and labelCount
                    // 3, rows 1-4 use list 0, rows 5-8 use list 3 and rows 9-12 use list 2, while
                    // colNameIdx cycles 0-3 within each block.
                    if (rowNum < gridSize) {
                        colNamesList = 0;
                    }
                    else {
                        colNamesList = (labelCount + 1) - (rowNum / gridSize);
                    }
                    int colNameIdx = rowNum % gridSize;

                    String text = puzzle.getClueLabel(colNamesList, colNameIdx);
                    LabelShape label = new LabelShape(getContext(), rect, text, false);
                    final LineHeader header = new LineHeader(label, row, false);
                    header.setClickListener(new CellClickListener() {
                        @Override
                        public void onClick() {
                            toggleMark(header);
                            GridView.this.invalidate();
                        }
                    });
                    header.setLabelIndex(colNamesList, colNameIdx);
                    cells[col][row] = header;
                }

                // first row
                else if (row == 0) {
                    final float leftOffset = (halfGridSize - 1) * cellSize;
                    final float xMin = (col * cellSize) + leftOffset;
                    final float xMax = (col * cellSize) + (cellSize * halfGridSize);
                    rect.set(xMin, 0, xMax, cellSize * halfGridSize);

                    // Column blocks use lists 1, 2, 3 in order; with gridSize 4, columns 1-4 use
                    // list 1 and columns 5-8 use list 2.
                    int colNum = col - 1;
                    int colNameIdx = colNum % gridSize;
                    int rowNameIdx = colNum / gridSize + 1;

                    String text = puzzle.getClueLabel(rowNameIdx, colNameIdx);
                    LabelShape label = new LabelShape(getContext(), rect, text, true);

                    final LineHeader header = new LineHeader(label, col, true);
                    header.setClickListener(new CellClickListener() {
                        @Override
                        public void onClick() {
                            toggleMark(header);
                            GridView.this.invalidate();
                        }
                    });

                    header.setLabelIndex(rowNameIdx, colNameIdx);
                    cells[col][row] = header;
                }

                // all other
                else {
                    final float leftOffset = (halfGridSize - 1) * cellSize;
                    final float xMin = (col * cellSize) + leftOffset;
                    final float xMax = (col * cellSize) + (cellSize * halfGridSize);
                    final float topOffset = (halfGridSize - 1) * cellSize;
                    final float yMin = (row * cellSize) + topOffset;
                    final float yMax = (row * cellSize) + (cellSize * halfGridSize);
                    rect.set(xMin, yMin, xMax, yMax);
                    // With cellCount 13 and gridSize 4, block 0 (rows 1-4) fills columns 1-12,
                    // block 1 fills columns 1-8 and block 2 fills columns 1-4; every other body
                    // position becomes an EmptyCell.
                    int rowId = (row - 1) / gridSize;

                    // cells past the staircase edge stay empty
                    if (col + 1 > cellCount - (rowId * gridSize)) {
                        EmptyShape shape = new EmptyShape(context, rect);
                        cells[col][row] = new EmptyCell(shape);
                    }
                    else {
                        // Ids rise row by row, left to right, and count only answer cells.
                        createCell(nextId, rect, col, row);
                        nextId++;
                    }
                }
            }
        }
        invalidate();
    }

    /**
     * Applies the state restored in onRestoreInstanceState.
     */
    private void applySavedState() {
        // Runs once after the cells are rebuilt; savedState is nulled at the end, so a later
        // rebuild after reset does not reapply it.
        if (savedState == null) {
            return;
        }

        List<Integer> savedHighlights = savedState.getHighlightedCells();
        // 1. Restore saved highlights on main grid
        if (savedHighlights != null) {
            for (Cell[] row : cells) {
                for (Cell cell : row) {
                    if (cell instanceof CellKey) {
                        // Highlights are matched by cell id, which stays stable because ids follow
                        // creation order.
                        if (savedHighlights.contains(((CellKey) cell).getId())) {
                            ((CellKey) cell).setHighlighted(true);
                            addHighlight((CellKey) cell);
                        }
                    }
                }
            }
        }

        // 2. Restore all marks and types
        String selectedRow = savedState.getHighlightedRow();
        String selectedCol = savedState.getHighlightedColumn();
        String markedRow = savedState.getMarkedRow();
        String markedCol = savedState.getMarkedColumn();

        // Headers are matched by label text, so every header that carries the saved label is
        // highlighted or marked. cells[i][0] is the top-row header of column i and cells[0][i] is
        // the left header of row i; onSaveInstanceState reads the same positions for its row and
        // column values, so the pairing matches.
        if (selectedRow != null || selectedCol != null) {
            for (int i = 1; i < cellCount; i++) {
                if (selectedRow != null) {
                    LineHeader header = ((LineHeader) cells[i][0]);
                    header.setHighlighted(selectedRow.equals(header.getLabel()));
                    // TextUtils.isEmpty covers both null and "", and either means no line on that
                    // axis was marked.
                    if (!TextUtils.isEmpty(markedRow) && markedRow.equals(header.getLabel())) {
                        GridRules.applyLineState(cells, header, true);
                    }
                }
                if (selectedCol != null) {
                    LineHeader header = ((LineHeader) cells[0][i]);
                    header.setHighlighted(selectedCol.equals(header.getLabel()));
                    if (!TextUtils.isEmpty(markedCol) && markedCol.equals(header.getLabel())) {
                        GridRules.applyLineState(cells, header, true);
                    }
                }
            }
        }

        // 3. Restore two boxes state
        twoBoxesApplied = savedState.isTwoBoxesApplied();
        invalidate();
        savedState = null;
    }

    /**
     * Passes the tap to the cell under it and checks whether the puzzle is complete.
     * @param x coordinate
     * @param y coordinate
     */
    @Override
    public void onTap(float x, float y) {

        // The touch listener hears about every tap, including the ones ignored just below.
        if (touchListener != null) {
            touchListener.onTouched();
        }

        if (autoSolved || puzzleStatus.status == 2) {
            return;
        }

        // Any accepted tap clears the highlights left by undo or checkMistakes.
        clearHighlights();

        for (int col = 0; col < cellCount; col++) {
            for (int row = 0; row < cellCount; row++) {
                Cell cell = cells[col][row];
                // The content coordinates are cast to int for the bounds test. The first cell
                // whose bounds contain the point takes the tap, whether it is a header or an
                // answer cell.
                if (cell != null && cell.getShape().getBounds().contains((int) x, (int) y)) {
                    cell.click();
                    String[] userBoard = GridRules.encodeRows(cells, gridSize);
                    // After each click the whole board is checked; a full board that is not wrong
                    // finishes the puzzle, otherwise it reports onNotYetCorrect.
                    if (BoardChecker.hasValidRows(userBoard)) {
                        if (!BoardChecker.isValidButWrong(userBoard, puzzle.allTrueWords)) {
                            puzzleStatus.status = 2;
                            if (completeListener != null) {
                                completeListener.onSolved();
                            }
                        }
                        else if (completeListener != null) {
                            completeListener.onNotYetCorrect();
                        }
                    }
                    // Returning here means only one cell is clicked per tap, and the error log
                    // below is reached only when no cell is hit.
                    return;
                }
            }
        }

        // No cell was found at the tap position.
        Logger.logError("GridView#performClick", "BadClickCoordinates.X:" + x + ";Y:" + y + ";Width:" + viewWidth + ";Height:" + viewHeight + ";Scale:" + scale, "");
    }

    /**
     * Remembers a highlighted cell.
     * @param cell highlighted cell
     */
    public void addHighlight(CellKey cell) {
        // Created on demand because clearHighlights sets the list to null.
        if (highlightedCells == null) {
            highlightedCells = new ArrayList<>();
        }
        highlightedCells.add(cell);
    }

    /**
     * Removes all highlights.
     */
    public void clearHighlights() {
        if (highlightedCells != null && !highlightedCells.isEmpty()) {
            for (CellKey temp : highlightedCells) {
                temp.setHighlighted(false);
            }
            highlightedCells.clear();
            highlightedCells = null;
        }
    }

    /**
     * Returns a copy of the cell array.
     *
     * @return Cell[][]
     */
    public Cell[][] getCells() {
        // clone copies only the outer array; the column arrays and Cell objects are shared with
        // the view, so changes made through the result reach the grid.
        return cells.clone();
    }

    /**
     * Returns the number of mistakes on the board.
     * @return int
     */
    public int getMistakesCount() {
        return GridRules.countMistakes(cells, puzzle.allTrueWords);
    }

    public GameState getPuzzleStatus() {
        return puzzleStatus;
    }

    /**
     * Finds and highlights mistakes.
     */
    public void checkMistakes() {

        clearHighlights();

        // The state of every cell in the returned map is copied into puzzleStatus.cells, keeping
        // the saved board in step with the view.
        final HashMap<CellKey, UndoRecord> undo = GridRules.eraseMistakes(cells, puzzle.allTrueWords);

        for (Map.Entry<CellKey, UndoRecord> record : undo.entrySet()) {
            getPuzzleStatus().cells[record.getKey().getId()] = record.getKey().getState();
        }

        // The same cells become the highlight list, so the next tap or clearHighlights
        // unhighlights them.
        highlightedCells = new ArrayList<>(undo.keySet());

        if (highlightedCells.isEmpty()) {
            AccessUtils.showDialog(context, context.getString(R.string.no_errors_found), context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, null);
            highlightedCells = null;
        }
        else {
            // Each cell found counts as one used hint, so three cells add 3, and the whole set is
            // pushed as one undo entry.
            puzzleStatus.hintsUsed += highlightedCells.size();
            puzzleStatus.pushUndo(undo);
        }

        invalidate();
    }

    /**
     * Enables or disables interaction with the grid.
     * @param enabled true to allow touches
     */
    public void setInteractive(boolean enabled) {
        // TouchZoomView.onTouch returns early while the view is not clickable, so this turns off
        // drag, zoom and taps together.
        setClickable(enabled);
    }

    public void incrementMistakes() {
        // Adds one to the same hintsUsed counter that checkMistakes raises.
        puzzleStatus.hintsUsed++;
    }

    /**
     * Binds the grid to a puzzle and its state and resets the view.
     * @param puzzle puzzle definition
     * @param puzzleStatus puzzle state
     */
    public void setup(Level puzzle, GameState puzzleStatus) {
        // Nulling cells makes the next onLayout rebuild the grid for the new puzzle.
        // completeListener is also cleared, so setCompleteListener must be called after setup.
        this.puzzle = puzzle;
        this.puzzleStatus = puzzleStatus;
        cells = null;
        highlightedCells = null;
        completeListener = null;
        autoSolved = false;
        boardRenderer = new BoardRenderer(context);
    }

    /**
     * @return true once the puzzle has been solved automatically
     */
    public boolean isAutoSolved() {
        return autoSolved;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(matrix);
        if (cells == null) {
            return;
        }
        // Shapes are drawn in content coordinates under the matrix, and boardRenderer then draws
        // its decorations on top of them.
        for (int row = 0; row < cellCount; row++) {
            for (int col = 0; col < cellCount; col++) {
                Cell cell = cells[row][col];
                if (cell != null) {
                    cell.getShape().draw(canvas);
                }
            }
        }
        boardRenderer.draw(canvas, cellCount, halfGridSize, gridSize, cellSize, getWidth());
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The grid is built only when none exists, which is the first layout after setup or reset.
        // Saved state is applied afterwards because it looks cells up by id and by position.
        if (cells == null) {
            initCells();
            applySavedState();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state is held until the next grid build in onLayout; if cells already exist, it
        // waits for a reset.
        savedState = GridState.fromParcelable(state);
        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        GridState gridState = new GridState();
        gridState.setSuperState(super.onSaveInstanceState());

        if (highlightedCells != null) {
            ArrayList<Integer> savedHighlights = new ArrayList<>();

            for (CellKey cell : highlightedCells) {
                savedHighlights.add(cell.getId());
            }

            gridState.setHighlightedCells(savedHighlights);
        }

        // Save all marks and types
        for (int i = 1; i < cellCount; i++) { // 1 = skip header
            LineHeader rowHeader = ((LineHeader) cells[i][0]);

            // Each setter overwrites the previous value, so when several headers on an axis are
            // highlighted or marked, only the one with the highest index is saved, by its label.
            if (rowHeader.isHighlighted()) {
                gridState.setHighlightedRow(rowHeader.getLabel());
            }
            if (rowHeader.isMarked()) {
                gridState.setMarkedRow(rowHeader.getLabel());
            }
            LineHeader colHeader = (LineHeader) cells[0][i];

            if (colHeader.isHighlighted()) {
                gridState.setHighlightedColumn(colHeader.getLabel());
            }
            if (colHeader.isMarked()) {
                gridState.setMarkedColumn(colHeader.getLabel());
            }
        }

        gridState.setTwoBoxesApplied(twoBoxesApplied);
        return GridState.toParcelable(gridState);
    }

    /**
     * Fills in the solution and notifies the complete listener.
     */
    public void solve() {
        // Set first so that onTap ignores further taps. The board is built from the solution words
        // and written straight into the view cells.
        autoSolved = true;
        GridRules.applyEncodedRows(BoardGenerator.buildBoard(puzzle.allTrueWords, puzzle.goalClues.size(), puzzle.getLabelCount()), cells);
        invalidate();

        if (completeListener == null) {
            Logger.logError("GridView#solve", "completeListener == null", "");
        }
        else {
            completeListener.onSolvedAutomatically();
        }
    }


    /**
     * Toggles the mark of a header's line.
     * @param header row or column header
     */
    public void toggleMark(LineHeader header) {
        boolean nextMark = !header.isMarked();
        GridRules.applyLineState(cells, header, nextMark);
    }

    /**
     * Reverts the last move.
     */
    public void undo() {
        clearHighlights();
        // Only the newest entry is reverted. Each restored cell is written both to
        // puzzleStatus.cells and to the view, and stays highlighted until the next tap.
        ArrayList<UndoRecord[]> undoHistory = puzzleStatus.undoHistory;

        if (undoHistory.isEmpty()) {
            // An empty history also resets status to 0, which marks the puzzle as not started.
            puzzleStatus.status = 0;
            AccessUtils.showDialog(context, "Puzzle is empty. Undo is not available.", context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, null);
        }
        else {
            for (UndoRecord undoItem : undoHistory.get(undoHistory.size() - 1)) {
                puzzleStatus.cells[undoItem.getCell()] = undoItem.getState();
                CellKey cell = GridRules.findCellById(cells, undoItem.getCell());
                if (cell != null) {
                    cell.setState(undoItem.getState());
                    cell.setHighlighted(true);
                    addHighlight(cell);
                }
            }
            puzzleStatus.undoHistory.remove(undoHistory.size() - 1);
            // Cleared so that a following 2 -> 0 tap does not reapply another history entry.
            twoBoxesApplied = false;
        }
        invalidate();
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setOnTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void setPuzzleStatus(GameState puzzleStatus) {
        this.puzzleStatus = puzzleStatus;
    }

    /**
     * Rebuilds the cells from the puzzle state on the next layout.
     */
    public void reset() {
        // The next onLayout rebuilds every cell from puzzleStatus.cells, so the board shows
        // whatever that array holds.
        cells = null;
        highlightedCells = null;
        requestLayout();
    }

    /**
     * Clears the cell highlights and the header selection and marks.
     */
    public void clearSelection() {
        clearHighlights();
        // resetting one header per axis resets every line on that axis
        GridRules.applyLineState(cells, (LineHeader) cells[1][0], false);
        GridRules.applyLineState(cells, (LineHeader) cells[0][1], false);
        invalidate();
    }

    /**
     * Empties every cell, the clue marks and the undo history.
     */
    public void clearBoard() {
        // The view cells and the GameState arrays are zeroed together. Status 0 lets onTap accept
        // taps again, unless autoSolved is set.
        clearSelection();
        for (Cell[] column : cells) {
            for (Cell cell : column) {
                if (cell instanceof CellKey) {
                    ((CellKey) cell).setState(0);
                    ((CellKey) cell).setCorrected(false);
                }
            }
        }
        Arrays.fill(puzzleStatus.cells, 0);
        Arrays.fill(puzzleStatus.clueMarks, 0);
        puzzleStatus.undoHistory.clear();
        puzzleStatus.status = 0;
        twoBoxesApplied = false;
        invalidate();
    }
}
