/*
 * Shows a fixed list of puzzle ids as RecyclerView rows, either as a week of daily puzzles titled
 * by weekday or as numbered puzzles with their difficulty. Each bind looks up the Level in
 * VolumeDatabase and reads its saved status and time from PuzzleProgress to set the row's active
 * or solved look and its badge. It also splits the story title into a subtitle and an author.
 * Clicks go to the OnDayClickListener, except in daily mode, where a row that the holder reports
 * as unavailable shows a centred toast instead.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import holders.PuzzleItemHolder;
import app.puzzle.PuzzleProgress;
import app.puzzle.PuzzleTextUtils;
import app.puzzle.ThreadUtils;
import app.volume.VolumeDatabase;
import com.ellaria.logic.GameState;
import com.solvodor.logicproblems.R;
import puzzle.Level;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DailyPuzzleAdapter extends RecyclerView.Adapter<PuzzleItemHolder> {

    /**
     * Indexed by Calendar day constants, so slot 0 is unused, Sunday is 1 and Saturday is 7.
     */
    private static final String[] weekdayNames = new DateFormatSymbols().getWeekdays();

    private static int currentDayIndex() {
        int calendarDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps Calendar.DAY_OF_WEEK (Sunday 1, Monday 2) to 0 for Monday through 6 for Sunday.
        // Adding 7 before the second modulo keeps Sunday non-negative: ((1 - 2) % 7 + 7) % 7 = 6.
        return ((calendarDay - Calendar.MONDAY) % 7 + 7) % 7;
    }

    private final int todayIndex;
    private final Context context;
    private final int[] puzzleIds;
    private final boolean dailyMode;
    private final LayoutInflater inflater;
    private OnDayClickListener listener;

    public DailyPuzzleAdapter(Context context, final int[] puzzleIds, boolean dailyMode) {
        // Computed once, when the adapter is built, so the row counted as today is fixed for the
        // adapter's lifetime.
        this.todayIndex = currentDayIndex();
        this.context = context;
        // Copied, so later writes to the caller's array do not change the rows.
        this.puzzleIds = puzzleIds.clone();
        this.dailyMode = dailyMode;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    private String weekdayName(int index) {
        // Returns null for today's row so the caller swaps in the today label.
        if (index == todayIndex) {
            return null;
        } else {
            // Turns a Monday-based index back into a Calendar constant: index 0 gives (0 + 1) % 7
            // + 1 = 2 (MONDAY), and index 6 gives 7 % 7 + 1 = 1 (SUNDAY).
            return weekdayNames[(index + 1) % 7 + 1];
        }
    }

    @Override
    public void onBindViewHolder(PuzzleItemHolder holder, int position) {
        // Uses the holder's current adapter position, and returns early for -1 (no position) or
        // any index past the id array.
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= puzzleIds.length) {
            return;
        }

        Level level = VolumeDatabase.getInstance().getLevel(puzzleIds[adapterPosition]);
        if (level == null) {
            return;
        }

        int state = PuzzleProgress.getStatus(context, level.id);
        // Only statuses 0, 1 and 2 are handled; any other value leaves the recycled holder's
        // previous look in place.
        switch (state) {
            case 0: // not started
                holder.setActive(false);
                holder.setBadgeVisibility(View.GONE);
                break;

            case 1: // in progress
                holder.setActive(true);
                holder.setBadgeVisibility(View.GONE);
                break;

            case 2: // solved
                holder.showSolved();
                long elapsed = PuzzleProgress.getTime(context, level.id);
                // The badge appears only when the stored solve time passes
                // GameState.isWithinTimeLimit against the level's bestTime and avTime.
                holder.setBadgeVisibility(GameState.isWithinTimeLimit(level.bestTime, level.avTime, elapsed)
                        ? View.VISIBLE : View.GONE);
                break;
        }

        // set title
        String title;
        if (dailyMode) {
            title = weekdayName(adapterPosition);
            // An empty or null name marks today's row, which gets the today label and the
            // highlight.
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.today_label);
                holder.setHighlighted(true);
            } else {
                holder.setHighlighted(false);
            }
        } else {
            // For example, position 2 with a set difficulty gives "Puzzle 3 - " followed by the
            // difficulty label.
            title = "Puzzle " + (adapterPosition + 1);
            if (level.difficulty != puzzle.Level.Difficulty.none) {
                title += " - " + PuzzleTextUtils.getDifficultyLabel(context, level.difficulty);
            }
            holder.setHighlighted(false);
        }

        holder.setTitle(title);
        holder.setArtwork(level.artwork);

        // "Title by Name" gives subtitle "Title" and author "by Name", since the trim removes the
        // leading space. With no " by " the author is null. With several, only the part after the
        // first " by " is kept, and later parts are dropped.
        String[] storyParts = level.storyTitle.split(" by ");
        holder.setSubtitle(storyParts[0]);
        String author = storyParts.length > 1
                ? (" by " + storyParts[1]).trim()
                : null;
        holder.setAuthor(author);
        holder.setDescription(level.story);

        // The listener is reattached on each bind so it captures the Level for the row's current
        // position.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, level, v));
    }

    @Override
    public int getItemCount() {
        return puzzleIds.length;
    }

    @Override
    public PuzzleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.volume_details_unique_list_item, parent, false);
        return new PuzzleItemHolder(view);
    }

    private void showNotAvailableToast() {
        Toast toast = Toast.makeText(context, R.string.not_available_today, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void onItemClicked(PuzzleItemHolder holder, puzzle.Level level, View v) {
        if (dailyMode && !holder.isAvailable()) {
            // The toast is posted through ThreadUtils.post rather than shown directly from the
            // click handler.
            ThreadUtils.post(() -> showNotAvailableToast());
        } else if (listener != null) {
            listener.onDayClicked(level.id);
        }
    }

    public interface OnDayClickListener {
        void onDayClicked(int puzzleId);
    }
}
