/*
 * Drives the solve screen under Robolectric. open() goes from the volume details list to puzzle
 * 101, and helpers find cells by key, tap them with synthetic touch events and click menu items,
 * idling the main looper before each check. The tests read cell states and GameState after moves,
 * undo, hints, erasing mistakes, a pinch, dialogs, recreation and a reopen.
 */
package com.ellaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaria.activity.solve.view.GridView;
import com.ellaria.logic.GameState;
import com.solvodor.logicproblems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.game.GridRules;
import app.game.PuzzleStoryDialog;
import grid.Cell;
import grid.CellKey;

/** Puzzle 101 of the free sample volume 1: A1B3 A2B1 A3B2, A1C3 A2C1 A3C2, C3B3 C1B1 C2B2. */
@RunWith(RobolectricTestRunner.class)
public class SolveActivityTest {
    private ActivityController<SolveActivity> controller;
    private SolveActivity activity;
    private GridView grid;

    /** Opens the first puzzle (101) of the First Steps volume from its details screen. */
    private void open() {
        Intent details = new Intent(RuntimeEnvironment.getApplication(), VolumeDetailsActivity.class).putExtra("default_position", 1);
        VolumeDetailsActivity volume = Robolectric.buildActivity(VolumeDetailsActivity.class, details).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = volume.findViewById(R.id.recycler_view);
        // Laying the list out at a fixed 480 by 2000 px makes it bind its rows, so position 0 has
        // a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records the intent it started; the solve activity is then built from that
        // same intent.
        Intent intent = shadowOf(volume).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra("puzzle_id", -1));
        controller = Robolectric.buildActivity(SolveActivity.class, intent).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.grid_view);
    }

    /**
     * Scans every cell and returns the playable one whose GridRules key equals key, such as
     * "A1B2". An unknown key fails with that key as the message.
     */
    private CellKey cell(String key) {
        Cell[][] cells = grid.getCells();
        for (Cell[] column : cells) {
            for (Cell c : column) {
                if (c instanceof CellKey && GridRules.cellKey(cells, (CellKey) c).equals(key)) {
                    return (CellKey) c;
                }
            }
        }
        throw new AssertionError(key);
    }

    private void tap(String key) {
        android.graphics.RectF r = cell(key).getShape().getBounds();
        long t = SystemClock.uptimeMillis();
        // Down and up come at the same instant and point, the cell centre taken from its shape
        // bounds, so the grid sees a tap without movement.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }

    private void circle(String key) {
        // From an empty cell this takes two taps, cross then circle; from a cross, it takes one.
        while (cell(key).getState() != 2) {
            tap(key);
        }
    }

    private int state(String key) {
        return cell(key).getState();
    }

    private void menu(int id) {
        // Idling after the click lets dialogs and posted updates settle before the caller checks
        // them.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog fragmentDialog(String tag) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void tapsCycleCrossCircleAndEmptyWithTheAutoCrossOfTheCircleLines() {
        open();
        tap("A1B2");
        assertEquals(1, state("A1B2"));
        tap("A1B2");
        assertEquals(2, state("A1B2"));
        // the other cells of its row and column inside the A-B block are crossed, nothing else
        for (String k : new String[] {"A1B1", "A1B3", "A2B2", "A3B2"}) {
            assertEquals(k, 1, state(k));
        }
        assertEquals(0, state("A2B1"));
        // A1C2 shares row A1 and C1B2 shares column B2, yet both lie outside the A-B block, so
        // neither is crossed.
        assertEquals(0, state("A1C2"));
        assertEquals(0, state("C1B2"));
        tap("A1B2");
        assertEquals(0, state("A1B2"));
        assertEquals(0, state("A1B1"));
        assertEquals(0, state("A3B2"));
        // a second circle on a line that holds one is refused
        circle("A2B1");
        // By the rule above, circling A2B1 crossed A3B1 in the same column. The two taps never
        // give it a circle, so it ends crossed and the error is the latest toast.
        tap("A3B1");
        tap("A3B1");
        assertEquals(1, state("A3B1"));
        assertEquals(activity.getString(R.string.two_boxes_true_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoRestoresTheLastMoveAndTheHintIsUndoneOnItsOwnCell() {
        open();
        circle("A1B2");
        // Undo reverts the circle and its auto-crosses as one move, back to the cross from the
        // first tap.
        menu(R.id.action_undo);
        assertEquals(1, state("A1B2"));
        assertEquals(0, state("A1B1"));
        assertEquals(0, state("A3B2"));
        // Read before the hint, so the later checks show that hint and undo change this same
        // GameState object, not only the drawn cells.
        GameState status = grid.getPuzzleStatus();
        menu(R.id.action_hint);
        // the first empty cell (column by column) whose key is in the solution: A2B1
        assertEquals(2, state("A2B1"));
        assertEquals(2, status.cells[cell("A2B1").getId()]);
        // Undo takes back the hint alone: A2B1 empties and A1B2 keeps the cross the first undo
        // left.
        menu(R.id.action_undo);
        assertEquals(0, state("A2B1"));
        assertEquals(0, status.cells[cell("A2B1").getId()]);
        assertEquals(1, state("A1B2"));
        // a line move undone leaves nothing for the next tap on a circle to revert
        circle("A1B2");
        circle("A2B3");
        menu(R.id.action_undo);
        // Undo turned A2B3 from a circle back to a cross. The tap then empties the A1B2 circle, as
        // in the first test, and leaves A2B3 crossed.
        tap("A1B2");
        assertEquals(0, state("A1B2"));
        assertEquals(1, state("A2B3"));
    }

    @Test
    public void aPinchEndingWhereItStartedIsNoTap() {
        open();
        android.graphics.RectF r = cell("A1B2").getShape().getBounds();
        // Pointer 0 rests on the cell centre and pointer 1 starts 250 px right of it and 250 px
        // below, about 354 px away.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = r.centerX();
        coords[0].y = r.centerY();
        coords[1].x = r.centerX() + 250;
        coords[1].y = r.centerY() + 250;
        float[] before = new float[9];
        // Index 0 of the 3 by 3 matrix values is the x scale, compared after the moves to show
        // that a zoom took place.
        grid.matrix.getValues(before);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, second, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // the second finger spreads: the zoom begins, then scales
        for (int move = 1; move <= 3; move++) {
            // Each move takes pointer 1 20 px further out on both axes, so after three moves the
            // span is about 438 px.
            coords[1].x += 20;
            coords[1].y += 20;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + move, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        float[] zoomed = new float[9];
        grid.matrix.getValues(zoomed);
        assertNotEquals(before[0], zoomed[0], 0.001f);
        int lift = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, lift, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Pointer 0 never moved from the cell centre, yet no move is recorded and A1B2 stays
        // empty.
        assertTrue(grid.getPuzzleStatus().undoHistory.isEmpty());
        assertEquals(0, state("A1B2"));
    }

    @Test
    public void eraseMistakesClearsWrongMarksAndCountsThemAsHints() {
        open();
        // the wrong circle A1B1 and the auto-crosses on the true A1B3 and A2B1
        circle("A1B1");
        menu(R.id.action_erase_mistakes);
        AlertDialog dialog = fragmentDialog("EraseMistakesDialog");
        // The crosses on A1B2 and A3B1 are right, so the count is 3 and A1B2 keeps its cross after
        // the erase.
        assertEquals(activity.getResources().getQuantityString(R.plurals.d_mistakes_found, 3, 3),
                ((TextView) dialog.findViewById(R.id.statusLabel)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, state("A1B1"));
        assertEquals(0, state("A1B3"));
        assertEquals(0, state("A2B1"));
        assertEquals(1, state("A1B2"));
        // Each erased mark counts as one hint, giving 3.
        assertEquals(3, grid.getPuzzleStatus().hintsUsed);
        // with no mistakes left the same button gives the next hint
        menu(R.id.action_erase_mistakes);
        fragmentDialog("EraseMistakesDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A2B1, the first hint cell as in the undo test, is empty again after the erase, so the
        // hint circles it.
        assertEquals(2, state("A2B1"));
    }

    @Test
    public void storyDialogShowsThePuzzleStory() {
        open();
        menu(R.id.action_story);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StoryDialog")).getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.description)).getText().length() > 0);

        // the process is killed in the background and the screen restored with its dialog
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        // Static state lives on in the same JVM, so it is cleared by hand; the restored dialog
        // must then find its story without it.
        PuzzleStoryDialog.puzzle = null;
        // setup(saved) rebuilds the activity from the bundle, and the fragment manager brings back
        // the dialog fragment under its tag.
        activity = Robolectric.buildActivity(SolveActivity.class, activity.getIntent()).setup(saved).get();
        dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StoryDialog")).getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.description)).getText().length() > 0);
    }

    @Test
    public void solvingShowsTheCompletionDialogAndMovesToTheNextPuzzle() {
        open();
        for (String k : new String[] {"A1B3", "A2B1", "A3B2", "A1C3", "A2C1"}) {
            // These are five of the six pairs of the A-B and A-C blocks. The C-B block is never
            // marked, yet the sixth circle moves status from 1 to 2.
            circle(k);
        }
        assertEquals(1, grid.getPuzzleStatus().status);
        circle("A3C2");
        assertEquals(2, grid.getPuzzleStatus().status);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.gl_completion_dialog));
        // finished: taps no longer change the grid
        tap("C1B1");
        assertEquals(0, state("C1B1"));
        dialog.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SolveActivity.class.getName(), next.getComponent().getClassName());
        // Defaulting to 101 makes a missing extra fail this check as well.
        assertNotEquals(101, next.getIntExtra("puzzle_id", 101));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFullButWrongBoardShowsNotYetCorrectUntilTheGridIsTouched() {
        open();
        // One circle sits in each row and column of both blocks, but no pair matches the solution,
        // so status stays 1.
        for (String k : new String[] {"A1B1", "A2B2", "A3B3", "A1C1", "A2C2", "A3C3"}) {
            circle(k);
        }
        assertEquals(1, grid.getPuzzleStatus().status);
        TextView note = activity.findViewById(R.id.notification_text);
        assertEquals(activity.getString(R.string.not_yet_correct), note.getText().toString());
        // recreate() rebuilds the activity as on a configuration change. The note and the circles
        // must survive it, and grid is fetched again from the new instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        grid = activity.findViewById(R.id.grid_view);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_container).getVisibility());
        assertEquals(2, state("A3C3"));
        // a touch hides it; the board is no longer full, so it stays hidden
        tap("A1B1");
        assertEquals(View.GONE, activity.findViewById(R.id.notification_container).getVisibility());
    }

    @Test
    public void progressTimeAndClueMarksComeBackAfterAPause() {
        open();
        circle("A1B2");
        RecyclerView clues = activity.findViewById(R.id.clue_list);
        // The list row at position 1 is clicked here and checked later through clueMarks[0].
        clues.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Moving the looper clock on five seconds lets the play timer count at least 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // No bundle is saved, so what the second open() shows was not carried over by instance
        // state.
        controller.pause().stop().destroy();

        open();
        assertEquals(2, state("A1B2"));
        assertEquals(1, state("A3B2"));
        GameState status = grid.getPuzzleStatus();
        assertEquals(1, status.clueMarks[0]);
        assertTrue(status.playTime >= 5000);
        // The undo history comes back too: undo turns the circle back into a cross and clears the
        // auto-cross on A3B2.
        menu(R.id.action_undo);
        assertEquals(1, state("A1B2"));
        assertEquals(0, state("A3B2"));
    }
}
