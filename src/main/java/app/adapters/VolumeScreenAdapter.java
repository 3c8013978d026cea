/*
 * Drives the volume list. Position 0 is a promotion row, then an in-progress row when AdManager
 * reports started puzzles, then one row per LogicPack from LogicPacks.getCollection().
 * updateCounts caches the row count and the in-progress flag, and onBindViewHolder uses the same
 * flag to map positions back to pack indexes, so both change together only through updateCounts.
 * Playable packs show remaining and in-time counts, found by walking each puzzle id through
 * PuzzleProgress. Locked packs show a price and a lock icon, and in selectable mode a click moves
 * the highlighted row before the listener is told.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import holders.VolumeViewHolder;
import app.puzzle.PuzzleProgress;
import app.volume.VolumeDatabase;
import com.ellaria.activity.VolumeActivity;
import com.ellaria.logic.GameState;
import com.ellaria.logic.LogicPack;
import com.ellaria.logic.LogicPackCollection;
import com.ellaria.logic.LogicPacks;
import com.solvodor.logicproblems.R;
import puzzle.Level;

public class VolumeScreenAdapter extends RecyclerView.Adapter<VolumeViewHolder> {

    /**
     * These four counters are scratch state that countPack resets and fills for one pack at a
     * time, and bindProgress reads them straight after.
     */
    private int startedCount;
    private int puzzleCount;
    private int solvedCount;
    private int correctCount;
    private LogicPackCollection packs;
    private final Context context;
    private final LayoutInflater inflater;
    OnVolumeClickListener listener;
    private boolean selectable;
    /**
     * The starting selection comes from VolumeActivity.getDefaultPosition().
     */
    private int selectedPosition = VolumeActivity.getDefaultPosition();
    private int itemCount;
    private boolean showInProgress;

    public VolumeScreenAdapter(Context context, boolean selectable) {
        this.context = context;
        this.packs = LogicPacks.getCollection();
        this.selectable = selectable;
        this.inflater = LayoutInflater.from(context);
        // AdManager is set up before updateCounts, which asks it for the in-progress puzzles.
        AdManager.getInstance().init(context);
        updateCounts();
        notifyDataSetChanged();
    }

    private void countPuzzle(int puzzleId) {
        puzzleCount++;
        int status = PuzzleProgress.getStatus(context, puzzleId);
        // Status 2 counts as solved, and also as correct when the level is found and its time is
        // within the limit. Status 1 counts as started. Every id adds to puzzleCount whatever its
        // status.
        if (status == 2) {
            solvedCount++;
            long elapsed = PuzzleProgress.getTime(context, puzzleId);
            Level level = VolumeDatabase.getInstance().getLevel(puzzleId);
            if (level != null && GameState.isWithinTimeLimit(level.bestTime, level.avTime, elapsed)) {
                correctCount++;
            }
        } else if (status == 1) {
            startedCount++;
        }
    }

    private void bindProgress(LogicPack pack, VolumeViewHolder holder) {
        countPack(pack);
        // For example, 20 puzzles with 5 solved shows "15". At 0 the count text and progress are
        // cleared, and the count is visible only once something in the pack is started or solved.
        int remaining = puzzleCount - solvedCount;
        if (remaining == 0) {
            holder.setCountText(null);
            holder.clearProgress();
        } else {
            holder.setCountText(String.valueOf(remaining));
            holder.setCountVisible(startedCount != 0 || solvedCount != 0);
        }
        // Hidden when no puzzle in the pack was solved within its time limit.
        holder.setCorrectText(correctCount > 0
                ? String.valueOf(correctCount)
                : null);
    }

    private void countPack(LogicPack pack) {
        this.solvedCount = 0;
        this.startedCount = 0;
        this.correctCount = 0;
        this.puzzleCount = 0;
        for (int i = 0; i < pack.puzzleIds().length; i++) {
            countPuzzle(pack.puzzleIds()[i]);
        }
    }

    @ColorInt
    private int resolveColor(Context context, @ColorRes int colorId) {
        // API 23 and later use Context.getColor; older releases fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        }
        return context.getResources().getColor(colorId);
    }

    private void openStore(View button) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
        // Limits the intent to the Play Store app package rather than any browser.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    private void onPackClicked(VolumeViewHolder holder, View v) {
        if (selectable) {
            // Stores the adapter position, which counts the promotion row and any in-progress row,
            // and refreshes every row so the highlight moves before the listener hears of it.
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            listener.onVolumeClicked(selectedPosition);
        } else {
            listener.onVolumeClicked(holder.getAdapterPosition());
        }
    }

    /**
     * Behaves the same as onPackClicked, so the in-progress row reports its own adapter position
     * to the listener.
     */
    private void onInProgressClicked(VolumeViewHolder holder, View v) {
        if (selectable) {
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            listener.onVolumeClicked(selectedPosition);
        } else {
            listener.onVolumeClicked(holder.getAdapterPosition());
        }
    }

    private void bindInProgress(VolumeViewHolder holder) {
        holder.setTitle(context.getString(R.string.in_progress));
        holder.setDescription(context.getString(R.string.started_puzzles_description));
        holder.setStatus(null, context.getString(R.string.in_progress));
        holder.setCorrectText(null);
        holder.clearProgress();
        // The badge shows how many puzzles AdManager currently lists as in progress.
        holder.setCountText(String.valueOf(AdManager.getInstance().getInProgress().size()));
        holder.setIcon(R.drawable.ic_arrow_right,
                context.getString(R.string.cd_open_s_item, context.getString(R.string.in_progress)));
        holder.setCountVisible(true);
        holder.itemView.setOnClickListener(v -> onInProgressClicked(holder, v));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource id itself, which onCreateViewHolder inflates
        // directly.
        if (position == 0) {
            return R.layout.promotion_item;
        } else {
            return R.layout.volume_screen_list_item_layout;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isShowInProgress() {
        return showInProgress;
    }

    @Override
    public void onBindViewHolder(VolumeViewHolder holder, int position) {
        if (position == 0) {
            // Tints the play-button layer of the promotion button's LayerDrawable background with
            // the accent colour.
            Button button = holder.itemView.findViewById(R.id.promotion_button);
            ((LayerDrawable) button.getBackground())
                    .findDrawableByLayerId(R.id.play_button_background)
                    .getCurrent()
                    .setColorFilter(resolveColor(context, R.color.accent_color), PorterDuff.Mode.SRC_IN);
            button.setOnClickListener(this::openStore);
        } else {
            // Maps a position to a pack index. With the in-progress row shown, position 1 is that
            // row and position 2 is pack 0; without it, position 1 is pack 0.
            int packIndex = position - 1;
            if (isShowInProgress()) {
                if (packIndex == 0) {
                    bindInProgress(holder);
                    return;
                } else {
                    packIndex--;
                }
            }

            // A position past the last pack binds nothing.
            if (packIndex >= 0 && packIndex < packs.size()) {
                LogicPack pack = packs.getPack(packIndex);
                holder.setTitle(pack.title());
                holder.setDescription(pack.description());

                // Daily volumes show no counts, progress or price, only the open arrow.
                if (pack.dailyVolume()) {
                    holder.setStatus(null, pack.title());
                    holder.setCorrectText(null);
                    holder.clearProgress();
                    holder.setCountText(null);
                    holder.setIcon(R.drawable.ic_arrow_right,
                            context.getString(R.string.cd_open_s_item, pack.title()));
                } else if (pack.canPlay(context)) {
                    holder.setStatus(null, pack.title());
                    holder.setIcon(R.drawable.ic_arrow_right,
                            context.getString(R.string.cd_open_s_item, pack.title()));
                    bindProgress(pack, holder);
                } else {
                    holder.setStatus(pack.getPrice(), pack.title());
                    holder.setIcon(R.drawable.ic_lock,
                            context.getString(R.string.cd_locked_s_item, pack.title()));
                    holder.setCorrectText(null);
                    holder.setCountVisible(false);
                    holder.setCountText(null);
                }

                // A row is highlighted only in selectable mode, and only when its position matches
                // the stored selection.
                holder.setSelected(selectable && holder.getAdapterPosition() == selectedPosition);
                holder.itemView.setOnClickListener(v -> onPackClicked(holder, v));
            }
        }
    }

    @Override
    public VolumeViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        View view = inflater.inflate(layoutId, parent, false);
        return new VolumeViewHolder(view);
    }

    public void updateCounts() {
        itemCount = 1;
        // The row count is one promotion row plus the packs, plus one more when something is in
        // progress. For example, 4 packs with started puzzles give 6 rows.
        itemCount = packs.size() + 1;

        showInProgress = !AdManager.getInstance().getInProgress().isEmpty();
        if (showInProgress) {
            itemCount++;
        }
    }

    public void setListener(OnVolumeClickListener listener) {
        this.listener = listener;
    }

    public interface OnVolumeClickListener {
        void onVolumeClicked(int position);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Redraws every row so the selection highlight appears or disappears at once.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int index) {
        // Does not redraw rows, so the new selection shows only after the next bind or notify
        // call.
        this.selectedPosition = index;
    }
}
