/*
 * Plays puzzle 101 through the gameplay activity under Robolectric. Taps land at the centre of a
 * cell's shape, and the menu ids, the options popup and the clue list are driven directly, with
 * the main looper idled after each step. State is read back from the grid view's puzzle status,
 * whose board holds one state per cell. The activity lifecycle is stepped through the controller
 * to check saving, reopening and recreation.
 */
package com.solvodor.lp

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solvodor.logicproblems.R
import com.solvodor.lp.PuzzleCellState.EMPTY
import com.solvodor.lp.PuzzleCellState.MARKED_FALSE
import com.solvodor.lp.PuzzleCellState.MARKED_TRUE
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Puzzle 101 (3 categories of 3): rows 0-2 Name, 3-5 Fruit; columns 0-2 Drink, 3-5 Fruit; 27 cells. */
@RunWith(RobolectricTestRunner::class)
class GameplayActivityTest {
    /**
     * The nine cells to circle, three per block. Rows 0-2 take 6 cells each and rows 3-5 take 3,
     * so 2 is Name 0 with Drink 2 and 18 is Fruit 0 with Drink 0.
     */
    private val solution = listOf(2, 5, 6, 9, 13, 16, 18, 22, 26)

    private fun open(id: Int = 101): ActivityController<GameplayActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameplayActivity::class.java).putExtra("puzzle-id", id)
        // setup brings the activity to resumed, and idling lets the board load.
        return Robolectric.buildActivity(GameplayActivity::class.java, intent).setup().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun grid(c: ActivityController<GameplayActivity>) = c.get().findViewById<GridView>(R.id.grid)!!
    private fun status(c: ActivityController<GameplayActivity>) = grid(c).puzzleStatus
    private fun cells(c: ActivityController<GameplayActivity>) = status(c).board().cellStates

    private fun tap(c: ActivityController<GameplayActivity>, vararg indices: Int) {
        for (i in indices) {
            // Each tap goes through onTap at the centre of the cell's bounds, so the grid's own
            // hit test picks the cell.
            val bounds = grid(c).gridCellsByPosition[i]!!.shape().bounds()
            grid(c).onTap(bounds.exactCenterX(), bounds.exactCenterY())
        }
        idle()
    }

    private fun menu(c: ActivityController<GameplayActivity>, id: Int) {
        c.get().onOptionsItemSelected(RoboMenuItem(id))
        idle()
    }

    /** Options popup: 0 show status, 1 check marks, 2 hint. */
    private fun option(c: ActivityController<GameplayActivity>, which: Int) {
        menu(c, R.id.options)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The options appear either as a popup or, when none shows, as a list dialog. Both are
        // clicked by position.
        if (popup != null) shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(which))
        else shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).clickOnItem(which)
        idle()
    }

    private fun message(c: ActivityController<GameplayActivity>): String {
        val list = c.get().findViewById<RecyclerView>(R.id.clue)!!
        val adapter = list.adapter as ClueAdapter
        val holder = adapter.onCreateViewHolder(list, 0)
        // The latest message is the last clue row, bound into a fresh holder to read its text.
        adapter.onBindViewHolder(holder, adapter.itemCount - 1)
        return holder.text.text.toString()
    }

    @Test
    fun puzzleOpensFromItsIdAndTapsMarkCells() {
        val c = open()
        assertEquals("Puzzle 101", c.get().title)
        assertEquals(27, cells(c).size)
        tap(c, 0)
        // Taps cycle an empty cell to a cross, then to a circle.
        assertEquals(MARKED_FALSE, cells(c)[0])
        // The first mark moves the game from status 0 to started, 1.
        assertEquals(1, status(c).status())
        // a circle crosses the rest of its block row (1, 2) and block column (6, 12)
        tap(c, 0)
        assertEquals(listOf(MARKED_TRUE, MARKED_FALSE, MARKED_FALSE), cells(c).subList(0, 3))
        assertEquals(listOf(MARKED_FALSE, MARKED_FALSE), listOf(cells(c)[6], cells(c)[12]))
        assertEquals(EMPTY, cells(c)[3])
        // a second circle in that block row is refused
        tap(c, 1)
        // Tapping the cross on 1 would make it a circle, but its block row already has one, so it
        // stays crossed.
        assertEquals(MARKED_FALSE, cells(c)[1])
        // a grid laid out before it is given its puzzle waits for it
        GridView(c.get(), null).layout(0, 0, 480, 480)
    }

    @Test
    fun wrongCircleIsCountedThenMarkedAndCleared() {
        val c = open()
        // the circle on 0 is wrong, and so are its automatic crosses on 2 and 6
        tap(c, 0, 0)
        option(c, 0)
        assertEquals("3 errors found.", message(c))
        // Counting errors changes no cell.
        assertEquals(MARKED_TRUE, cells(c)[0])
        option(c, 1)
        assertEquals("3 errors marked and cleared.", message(c))
        // Marking clears the three wrong cells and keeps the correct cross on 1. The three are
        // kept as mistakes.
        assertEquals(listOf(EMPTY, MARKED_FALSE, EMPTY), cells(c).subList(0, 3))
        assertEquals(EMPTY, cells(c)[6])
        assertEquals(3, status(c).mistakes())
    }

    @Test
    fun undoRevertsMovesAndRestartClearsTheBoard() {
        val c = open()
        // A cross on 3, then a cross and a circle on 2. The circle crosses 0 and 1 and cells in
        // its block column.
        tap(c, 3, 2, 2)
        assertEquals(MARKED_FALSE, cells(c)[0])
        menu(c, R.id.undo)
        // One undo removes the circle together with its automatic crosses, leaving the two crosses
        // placed by hand.
        assertEquals(listOf(EMPTY, EMPTY, MARKED_FALSE, MARKED_FALSE), cells(c).subList(0, 4))
        menu(c, R.id.undo)
        menu(c, R.id.undo)
        assertTrue(status(c).board().isEmpty())
        tap(c, 5, 5)
        // Thirty seconds pass in the first attempt before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        menu(c, R.id.restart)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(status(c).board().isEmpty())
        assertEquals(0, status(c).status())
        // the new attempt is timed from zero
        tap(c, 5)
        c.pause()
        // Under 30000 ms shows that the old attempt's time was not carried over.
        assertTrue(status(c).elapsedTime < 30000)
    }

    @Test
    fun hintMarksARightCellAndIsCounted() {
        val c = open()
        option(c, 2)
        // an empty board gets the engine's start-with-the-clues dialog
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Start with the clues", dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        tap(c, 0)
        option(c, 2)
        // After a cross on 0, the hint circles 2, a solution cell, and its explanation becomes the
        // latest message.
        assertEquals(MARKED_TRUE, cells(c)[2])
        assertEquals("Ivy goes with juice.", message(c))
        // Both hint requests count, including the one that only showed the dialog.
        assertEquals(2, status(c).hintsTaken)
    }

    @Test
    fun solvingCompletesAndOffersTheNextPuzzle() {
        val c = open()
        // An empty cell needs two taps to reach a circle; a cell already crossed by an earlier
        // circle needs one.
        for (i in solution) tap(c, *IntArray(if (cells(c)[i] == EMPTY) 2 else 1) { i })
        assertEquals(2, status(c).status())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val next = shadowOf(c.get()).nextStartedActivity
        // Confirming the finish dialog opens the next puzzle, 102.
        assertEquals(102, next.getIntExtra("puzzle-id", 0))
        c.pause().stop().destroy()
        // A reopened solved puzzle is still solved.
        assertEquals(2, status(open()).status())
    }

    @Test
    fun leavingAndReopeningRestoresTheBoard() {
        val c = open()
        // Leaves a cross on 0 and a circle on 2.
        tap(c, 0, 2, 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val list = c.get().findViewById<RecyclerView>(R.id.clue)!!
        val holder = (list.adapter as ClueAdapter).onCreateViewHolder(list, 0)
        list.adapter!!.onBindViewHolder(holder, 1)
        // Clicking clue row 1 marks it, which shows up as entries[1] being 1 after reopening.
        holder.itemView.performClick()
        c.pause().stop().destroy()
        val again = open()
        // Destroying the activity saved the board, so a new one loads the same cells.
        assertEquals(cells(c), cells(again))
        assertEquals(1, status(again).status())
        assertEquals(1, status(again).entries[1])
        // nothing to undo after reopening: the game stays started and keeps its time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        menu(again, R.id.undo)
        again.pause()
        assertEquals(1, status(again).status())
        // At least 5000 ms confirms that time still runs after reopening.
        assertTrue(status(again).elapsedTime >= 5000)
        // a recreated screen (e.g. turned) keeps the board too
        again.resume().recreate()
        idle()
        assertEquals(cells(c), cells(again))
    }

    @Test
    fun engineEffectsStillArriveAfterTheScreenWasStopped() {
        val c = open()
        // Runs the full stop and restart path before using the engine, so its effects must still
        // reach the screen.
        c.pause().stop().restart().start().resume()
        idle()
        menu(c, R.id.story)
        val story = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The story dialog title joins the volume name, the puzzle's number and its author.
        assertEquals("First Steps 1 by Sample Team", shadowOf(story).title)
    }
}
