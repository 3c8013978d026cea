/*
 * Shows (Level, LogicPack) pairs as puzzle rows. Every row is shown active with no badge, under a
 * title built from the pack title, the puzzle number and the difficulty. A click passes the level
 * id and its pack to OnPuzzleClickListener when one is set.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import holders.PuzzleItemHolder;
import app.puzzle.PuzzleTextUtils;
import com.ellaria.logic.LogicPack;
import com.solvodor.logicproblems.R;
import puzzle.Level;

import java.util.List;
import java.util.Locale;

public class PuzzleListAdapter extends RecyclerView.Adapter<PuzzleItemHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Kept by reference rather than copied, so changes the caller makes to this list must be
     * followed by a notify call on the adapter.
     */
    private List<Pair<Level, LogicPack>> puzzles;
    /**
     * Package-private, so classes in app.adapters can set it directly as well as through
     * setListener.
     */
    OnPuzzleClickListener listener;

    public PuzzleListAdapter(Context context, List<Pair<Level, LogicPack>> puzzles) {
        this.context = context;
        this.puzzles = puzzles;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnPuzzleClickListener listener) {
        this.listener = listener;
    }

    private String buildLabel(LogicPack pack, Level level) {
        // The puzzle number is level.getProgress() + 1, so a progress of 0 gives "<pack> - Puzzle
        // 1 - <difficulty>". The default locale controls how the digits are written.
        return String.format(Locale.getDefault(), "%s - Puzzle %d - %s",
                pack.title(),
                level.getProgress() + 1,
                PuzzleTextUtils.getDifficultyLabel(context, level.difficulty));
    }

    @Override
    public void onBindViewHolder(PuzzleItemHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        // Skips binding for a holder with no position (-1) or one past the list.
        if (adapterPosition < 0 || adapterPosition >= puzzles.size()) {
            return;
        }

        final Pair<Level, LogicPack> pair = puzzles.get(adapterPosition);
        final Level level = pair.first;
        final LogicPack pack = pair.second;

        // A pair with a missing level or pack leaves the recycled row showing its old content.
        if (level == null || pack == null) {
            return;
        }

        holder.setActive(true);
        holder.setBadgeVisibility(View.GONE);
        holder.setTitle(buildLabel(pack, level));
        holder.setSubtitle(level.storyTitle);
        holder.setDescription(level.story);
        holder.setArtwork(level.artwork);

        holder.itemView.setOnClickListener(v -> onItemClicked(level, pack, v));
    }

    @Override
    public PuzzleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.volume_details_unique_list_item, parent, false);
        return new PuzzleItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return puzzles.size();
    }

    private void onItemClicked(Level level, LogicPack pack, View v) {
        if (listener != null) {
            listener.onPuzzleClicked(level.id, pack);
        }
    }

    public interface OnPuzzleClickListener {
        void onPuzzleClicked(int puzzleId, LogicPack logicPack);
    }
}
