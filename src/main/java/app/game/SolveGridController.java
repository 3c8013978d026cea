/*
 * Drives a GridView for one puzzle. start hands it the level and saved state, registers the
 * completion callbacks and makes it interactive, and the other methods forward resets, highlights,
 * mistake checks and hints to that view. start must be called first, because every other method
 * reaches the view through the field it sets. checkStatus turns the view's state into a 0, 1 or 2
 * status, or into null once the grid counts as auto-solved, and both the solve callback and
 * saveProgress call it before storing progress or showing stats.
 */
package app.game;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import puzzle.Level;

import com.ellaria.activity.SolveActivity;
import com.ellaria.activity.solve.view.GridView;
import com.ellaria.logic.UndoRecord;
import com.ellaria.logic.GameState;
import com.solvodor.logicproblems.R;

import app.completion.StatsRecorder;

import app.puzzle.Logger;
import app.puzzle.PuzzleProgress;

import listener.CompleteListener;

import grid.Cell;
import grid.CellKey;

import java.util.HashMap;
import java.util.List;

public class SolveGridController {
    final AppCompatActivity activity;
    Level puzzle;
    GridView gridView;

    public static final Double THRESHOLD = 0.6;

    public SolveGridController(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void resetGrid() {
        gridView.reset();
    }

    public void removeCompleteListener() {
        gridView.setCompleteListener(null);
    }

    public Cell[][] getCells() {
        return gridView.getCells();
    }

    public int getMistakeCount() {
        return gridView.getMistakesCount();
    }

    @Nullable
    public GameState checkStatus() {
        GameState state = gridView.getPuzzleStatus();
        // An auto-solved grid yields null, which onSolved and hintCell treat as a signal to stop.
        if (gridView.isAutoSolved()) {
            return null;
        }

        // A status of 2 is returned unchanged.
        if (state.status == 2) {
            return state;
        }

        // Status becomes 1 when some cell is non-zero and the undo history has entries; otherwise
        // the notes alone decide. For example, all-zero cells with notes "x" give 1, while marked
        // cells with an empty history and no notes give 0.
        boolean isNew = false;
        for (int cell : state.cells) {
            if (cell != 0) {
                isNew = true;
                break;
            }
        }
        if (isNew) {
            isNew = state.undoHistory != null && !state.undoHistory.isEmpty();
        }
        // Is there some content somewhere?
        state.status = isNew ? 1 : (TextUtils.isEmpty(state.notes) ? 0 : 1);
        return state;
    }

    public void highlightCell(CellKey cell) {
        // A null key is logged and returns early, so the current highlight stays as it is.
        if (cell == null) {
            Logger.logError("GridSolve", "Highlighted cell is null.", "");
            return;
        }
        // Clearing first leaves the new cell as the only highlight, and invalidate makes the view
        // redraw it.
        gridView.clearHighlights();
        cell.setHighlighted(true);
        gridView.addHighlight(cell);
        gridView.invalidate();
    }

    public void clearHighlight() {
        gridView.clearSelection();
    }

    public void start(GridView gridView, Level level, GameState state, NotificationView notification) {
        this.gridView = gridView;
        this.puzzle = level;
        // A story dialog restored with the screen reads its puzzle from here.
        PuzzleStoryDialog.puzzle = level;
        gridView.setup(level, state);
        gridView.requestLayout();
        gridView.setCompleteListener(new CompleteListener() {
            @Override
            public void onSolved() {
                ((SolveActivity)activity).stopTimer();
                GameState status = checkStatus();
                // Null means the grid was auto-solved, so nothing is saved or logged.
                if (status == null) {
                    return;
                }
                // Record the completion in puzzle storage
                PuzzleProgress.saveState(activity.getApplicationContext(), status, level);
                // The play time is cast to int just for the log text.
                Logger.logEvent(level.id + " - " + status.hintsUsed + " = " + (int)status.playTime);
                // Shows the stats with finished set; saveProgress calls checkStatus again to build
                // the result.
                saveProgress(true);
                activity.invalidateOptionsMenu();
            }

            @Override
            public void onNotYetCorrect() {
                // notification may be null, in which case the message is dropped.
                if (notification != null) {
                    notification.show(activity.getString(R.string.not_yet_correct));
                }
            }

            @Override
            public void onChanged() {
                activity.invalidateOptionsMenu();
            }
        });
        gridView.setInteractive(true);
    }

    public boolean isComplete() {
        return gridView.isAutoSolved();
    }

    public void hintCell() {
        GameState status = checkStatus();
        // No hint is given on an auto-solved grid.
        if (status == null) {
            return;
        }
        List<String> winningPossibilities = puzzle.allTrueWords;
        Cell[][] cells = getCells();
        int n = cells.length;
        // Scans row by row and stops at the first unset key cell whose word is in allTrueWords; if
        // no cell qualifies, the grid is left as it was.
        for (Cell[] row : cells) {
            for (int j = 0; j < n; j++) {
                Cell item = row[j];
                if (item instanceof CellKey && ((CellKey)item).getState() == 0) {
                    // Found a first unguessed cell. This cell is our candidate for a hint.
                    CellKey candidate = (CellKey) row[j];
                    // GridRules.cellKey gives the word that is tested against the puzzle's winning
                    // words; cells whose word isn't listed are passed over.
                    String word = GridRules.cellKey(cells, candidate);
                    if (winningPossibilities.contains(word)) {
                        // Remove all the highlights on the grid itself.
                        gridView.clearHighlights();

                        // Highlight the hinted cell.
                        gridView.addHighlight(candidate);

                        // Push the current cell status to the undo history.
                        HashMap<CellKey, UndoRecord> map = new HashMap<>();
                        // The record is taken before setState(2), so it holds 0, the unset state
                        // the check above required.
                        map.put(candidate, new UndoRecord(candidate.getId(), candidate.getState()));
                        status.pushUndo(map);

                        // Set the candidate value to the right answer.
                        candidate.setState(2);

                        // Mark it as highlighted.
                        candidate.setHighlighted(true);
                        // Record the changed cell in the status.
                        status.restoreCells(map);

                        // Finally, redraw the grid.
                        gridView.invalidate();
                        // Returning here limits each call to one hinted cell.
                        return;
                    }
                }
            }
        }
    }

    public void saveProgress(boolean finished) {

        // A new StatsRecorder is built on each call; the result passed to it is null when the grid
        // is auto-solved.
        new StatsRecorder(activity).setPuzzle(puzzle)
            .setResult(checkStatus()).show(finished);

    }

    public void showStory() {
        DialogFragment dlg = new PuzzleStoryDialog();
        // The dialog reads its puzzle from this static field, so the field is set before show.
        PuzzleStoryDialog.puzzle = puzzle;
        dlg.show(activity.getSupportFragmentManager(), "StoryDialog");
    }

    public void clearMistakes() {
        gridView.checkMistakes();
    }

    public void resetBoard() {
        gridView.clearBoard();
    }

    public void restorePuzzleStatus(GameState puzzleStatus) {
        gridView.setPuzzleStatus(puzzleStatus);
    }
}
