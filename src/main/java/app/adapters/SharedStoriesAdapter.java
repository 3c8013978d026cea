/*
 * Flattens puzzle ids into one list of story headers, each followed by its numbered puzzle rows,
 * built once in the constructor. Each run of five ids forms a story, and the level of the first id
 * supplies the header's story, title, id and artwork. getItemViewType returns 1 for headers and 2
 * for everything else, and onCreateViewHolder and onBindViewHolder branch on the same two codes.
 * Puzzle rows take their solved, started and badge state from PuzzleProgress, and a click hands
 * the row's Level to OnStoryClickListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import holders.HeaderViewHolder;
import holders.StoryLevelHolder;
import shared.LevelEntry;
import shared.SharedHeaderItem;
import app.puzzle.Logger;
import app.puzzle.PuzzleProgress;
import app.puzzle.PuzzleTextUtils;
import app.volume.VolumeDatabase;
import com.ellaria.logic.GameState;
import com.solvodor.logicproblems.R;
import puzzle.Level;

import java.util.ArrayList;
import java.util.List;

public class SharedStoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Holds SharedHeaderItem and LevelEntry objects in display order, and the view type is read
     * from the class of each entry.
     */
    private final List<Object> items;
    private OnStoryClickListener listener;

    public SharedStoriesAdapter(Context context, int... puzzleIds) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        // Items are filled once here, and nothing later adds to or rebuilds the list.
        buildItems(puzzleIds);
    }

    public void setListener(OnStoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnStoryClickListener {
        void onStoryClicked(Level level);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.volume_details_list_shared_header_item, parent, false);
            return new HeaderViewHolder(view);
        }

        // An unknown view type is logged and still gets a level-row holder.
        if (viewType != 2) {
            Logger.log("VDSharedStoriesAdapter#onCreateViewHolder",
                    "unexpected viewType", String.valueOf(viewType));
        }

        View view = inflater.inflate(R.layout.volume_details_list_shared_level_item, parent, false);
        return new StoryLevelHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();
        // With two separate ifs, a view type other than 1 or 2 binds nothing.
        if (viewType == 1) {
            bindHeader((HeaderViewHolder) holder);
        }
        if (viewType == 2) {
            bindLevel((StoryLevelHolder) holder);
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= items.size()) {
            return;
        }

        // The cast holds because getItemViewType returns 1 only for SharedHeaderItem entries.
        SharedHeaderItem item = (SharedHeaderItem) items.get(adapterPosition);
        holder.setArtwork(item.getArtwork());
        holder.setStory(item.getStory());
        holder.setStoryTitle(item.getStoryTitle());
    }

    private void bindLevel(StoryLevelHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= items.size()) {
            return;
        }

        LevelEntry entry = (LevelEntry) items.get(adapterPosition);
        Level level = entry.level;

        int state = PuzzleProgress.getStatus(context, level.id);
        // A solved row sets its badge from the time-limit check and then shows as solved. Any
        // other row hides the badge and counts as started for every nonzero status.
        if (state == 2) {
            long elapsed = PuzzleProgress.getTime(context, level.id);
            boolean inTime = GameState.isWithinTimeLimit(level.bestTime, level.avTime, elapsed);
            holder.setBadgeVisibility(inTime ? View.VISIBLE : View.GONE);
            holder.showSolved();
        } else {
            holder.setBadgeVisibility(View.GONE);
            holder.setStarted(state != 0);
        }

        holder.setLabel(levelLabel(entry));
        holder.itemView.setOnClickListener(v -> onLevelClicked(entry, v));
    }

    private String levelLabel(LevelEntry entry) {
        String prefix = context.getString(R.string.shared_stories_puzzle_prefix);
        String difficulty = PuzzleTextUtils.getDifficultyLabel(context, entry.level.difficulty);
        // For example, entry number 7 gives "<prefix> 7 - <difficulty label>".
        return prefix + " " + entry.number + " - " + difficulty;
    }

    private void onLevelClicked(LevelEntry entry, View v) {
        if (listener != null) {
            listener.onStoryClicked(entry.level);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a header is treated as a level row.
        if (items.get(position) instanceof SharedHeaderItem) {
            return 1;
        }
        return 2;
    }

    // each story is a header followed by its five puzzles
    private void buildItems(int[] puzzleIds) {
        // Puzzle numbers run across all stories, and a skipped puzzle takes no number. For
        // example, two stories with one missing level are numbered 1 to 9.
        int number = 1;
        // Integer division drops trailing ids: 12 ids give 2 stories, and the last 2 ids are never
        // shown.
        int totalStories = puzzleIds.length / 5;

        for (int story = 0; story < totalStories; story++) {
            VolumeDatabase db = VolumeDatabase.getInstance();

            int firstPuzzleId = puzzleIds[story * 5];
            Level headerLevel = db.getLevel(firstPuzzleId);
            if (headerLevel == null) {
                // When the first level is missing, the whole story is skipped, including its other
                // four puzzles.
                continue;
            }

            SharedHeaderItem header = new SharedHeaderItem();
            header.setStory(headerLevel.story);
            header.setStoryId(String.valueOf(headerLevel.storyId));
            header.setStoryTitle(headerLevel.storyTitle);
            header.setArtwork(headerLevel.artwork);
            items.add(header);

            // A puzzle that is missing is left out of the list, like a story without its first.
            for (int i = 0; i < 5; i++) {
                int puzzleId = puzzleIds[story * 5 + i];
                Level level = VolumeDatabase.getInstance().getLevel(puzzleId);
                if (level == null) {
                    continue;
                }
                LevelEntry entry = new LevelEntry();
                entry.number = number;
                entry.level = level;
                items.add(entry);
                number++;
            }
        }
    }
}
