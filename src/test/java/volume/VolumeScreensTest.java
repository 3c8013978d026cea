/*
 * Drives the volume list, volume details and in-progress screens under Robolectric against the
 * sample packs. Progress is saved through PuzzleProgress before an activity is built. list forces
 * a layout so row can fetch view holders by position. text reads a field only while it is shown,
 * and click reports which activity, if any, a tap started. Pack rows begin at list position 1, and
 * an in-progress row shifts them one further down.
 */
package volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.ellaria.activity.IncompletePuzzlesActivity;
import com.ellaria.activity.SolveActivity;
import com.ellaria.activity.VolumeActivity;
import com.ellaria.activity.VolumeDetailsActivity;
import com.solvodor.logicproblems.R;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.adapters.SharedStoriesAdapter;
import app.puzzle.PuzzleProgress;

/** Sample packs in list order: Daily Puzzles, First Steps, Stepping Stones, Village Tales (shared stories), Grand Collection (locked). */
@RunWith(RobolectricTestRunner.class)
public class VolumeScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Posted adapter updates are applied first. A fixed 1000 by 20000 measure and layout is
     * needed: without it the RecyclerView binds no rows and findViewHolderForAdapterPosition
     * returns null.
     */
    private static RecyclerView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 20000);
        return recycler;
    }

    private static View row(RecyclerView list, int position) {
        // Works only for positions bound in the last layout; any other position throws
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Hidden fields read as null, so tests can assert them with assertNull.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static Intent click(Activity activity, View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns and consumes the next started intent, or null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private RecyclerView details(int position) {
        Intent intent = new Intent(context, VolumeDetailsActivity.class).putExtra("default_position", position);
        return list(Robolectric.buildActivity(VolumeDetailsActivity.class, intent).setup().get());
    }

    @Test
    public void listsVolumesWithCountsAndLockState() {
        // Puzzle 101 is saved with status 2 before the list is built, so First Steps shows counts.
        PuzzleProgress.saveStatus(context, 101, 2, 1000);
        RecyclerView list = list(Robolectric.buildActivity(VolumeActivity.class).setup().get());

        assertEquals(6, list.getAdapter().getItemCount());
        // Position 2 holds pack index 1, First Steps, because pack rows start at position 1.
        View firstSteps = row(list, 2);
        assertEquals("First Steps", text(firstSteps, R.id.title));
        assertEquals("2", text(firstSteps, R.id.count));
        assertEquals("1", text(firstSteps, R.id.correct));
        assertNull(text(firstSteps, R.id.status));
        // Stepping Stones, with nothing saved in this test, has its count hidden.
        assertNull(text(row(list, 3), R.id.count));
        View locked = row(list, 5);
        assertEquals("Grand Collection", text(locked, R.id.title));
        assertEquals("BUY", text(locked, R.id.status));
        assertNull(text(locked, R.id.count));
        assertEquals(context.getString(R.string.cd_locked_s_item, "Grand Collection"),
                locked.findViewById(R.id.icon).getContentDescription());
    }

    @Test
    public void tapOpensDetailsAndLockedVolumeStaysClosed() {
        VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        RecyclerView list = list(activity);

        // The locked pack at position 5 starts no activity. The tapped row's position, 2, reaches
        // the details screen as pack index 1.
        assertNull(click(activity, row(list, 5)));
        Intent opened = click(activity, row(list, 2));
        assertEquals(VolumeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("default_position", -1));

        RecyclerView puzzles = details(1);
        assertEquals(3, puzzles.getAdapter().getItemCount());
        assertEquals("Puzzle 2", text(row(puzzles, 1), R.id.title));
        assertEquals("by Sample Team", text(row(puzzles, 1), R.id.author));

        // Village Tales lists six rows: row 0 is a heading carrying the author, and rows 1 to 5
        // are its puzzles with difficulty.
        RecyclerView stories = details(3);
        assertEquals(6, stories.getAdapter().getItemCount());
        assertEquals("Village Tales 1 by Sample Team", text(row(stories, 0), R.id.title));
        assertEquals("Puzzle 5 - Hard", text(row(stories, 5), R.id.title));
        // The RecyclerView's context is the details activity, so the started intent is read from
        // it.
        Intent solve = click((Activity) stories.getContext(), row(stories, 3));
        assertEquals(SolveActivity.class.getName(), solve.getComponent().getClassName());

        // a story whose third puzzle is not in the database lists the other four
        stories.setAdapter(new SharedStoriesAdapter(stories.getContext(), 301, 302, 399, 304, 305));
        // A new adapter needs a fresh layout before its rows have view holders.
        stories.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        stories.layout(0, 0, 1000, 20000);
        // Id 399 is left out, giving five rows. The fifth reads Puzzle 4, so titles count the
        // listed puzzles, not the five ids.
        assertEquals(5, stories.getAdapter().getItemCount());
        assertEquals("Puzzle 4 - Hard", text(row(stories, 4), R.id.title));
    }

    @Test
    public void dailyVolumeOpensTodayOnlyAndDropsMonthOldSaves() {
        // The file's name comes from pad(9001). createNewFile returns false if it already exists,
        // and its IOException is rethrown as an AssertionError.
        File old = new File(context.getFilesDir(), PuzzleProgress.pad(9001) + ".sta");
        try {
            assertTrue(old.createNewFile());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Backdates the file by 62 days, well past a month.
        old.setLastModified(System.currentTimeMillis() - 62L * 24 * 3600 * 1000);
        PuzzleProgress.saveStatus(context, 9001, 1, 5000);

        RecyclerView days = details(0);
        // Opening the daily pack deletes the old file, and the status saved for 9001 then reads
        // back as 0.
        assertFalse(old.exists());
        assertEquals(0, PuzzleProgress.getStatus(context, 9001));
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so the shift makes Monday row 0 and Sunday
        // row 6. Example: Wednesday, 4, gives (4 + 5) % 7 = 2.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(7, days.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.today_label), text(row(days, today), R.id.title));
        Activity activity = (Activity) days.getContext();
        assertEquals(SolveActivity.class.getName(), click(activity, row(days, today)).getComponent().getClassName());
        // On Sunday, row 6, there is no next row. Any later day starts nothing and shows the
        // not-available toast.
        if (today < 6) {
            assertNull(click(activity, row(days, today + 1)));
            assertEquals(context.getString(R.string.not_available_today), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void inProgressRowListsStartedPuzzleAndShiftsPackRows() {
        PuzzleProgress.saveStatus(context, 202, 1, 1000);
        VolumeActivity activity = Robolectric.buildActivity(VolumeActivity.class).setup().get();
        RecyclerView list = list(activity);

        // Puzzle 202 with status 1 adds an in-progress row at position 1, so there are seven rows
        // and the count reads 1.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("1", text(row(list, 1), R.id.count));
        // Stepping Stones moves to position 4 yet still opens as pack index 2.
        assertEquals(2, click(activity, row(list, 4)).getIntExtra("default_position", -1));
        Intent opened = click(activity, row(list, 1));
        assertEquals(IncompletePuzzlesActivity.class.getName(), opened.getComponent().getClassName());

        // The intent from the in-progress row is passed on unchanged to build that screen.
        IncompletePuzzlesActivity started = Robolectric.buildActivity(IncompletePuzzlesActivity.class, opened).setup().get();
        RecyclerView puzzles = list(started);
        assertEquals(1, puzzles.getAdapter().getItemCount());
        // Each row names the pack, the puzzle and its difficulty.
        assertEquals("Stepping Stones - Puzzle 2 - Medium", text(row(puzzles, 0), R.id.title));
        assertEquals(SolveActivity.class.getName(), click(started, row(puzzles, 0)).getComponent().getClassName());
    }
}
