/*
 * Shows a puzzle's clues in a RecyclerView. Adapter row 0 carries the answer text, and each later
 * row shows one ToggleItem. buildItems turns clue words plus GameState.clueMarks into those items.
 * A clue row's click does not change its item; it reports the clue's index to the
 * OnItemToggleListener, which owns the change. setScale takes effect at the next bind, and reset
 * unchecks every item and rebinds all rows.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaria.logic.GameState;
import com.solvodor.logicproblems.R;

import java.util.ArrayList;
import java.util.List;

import items.ToggleItem;

/** The clue list: row 0 shows the answer text, rows 1.. the clues, which a tap marks done. */
public class GridListAdapter extends RecyclerView.Adapter<GridListAdapter.ClueHolder> {

    /**
     * The position passed in is a clue index starting at 0, or -1 when the row's adapter position
     * is gone.
     */
    public interface OnItemToggleListener {
        void onItemToggled(int position);
    }

    private final Context context;
    private final List<ToggleItem> items;
    private final String answerText;
    private float scale = 1f;
    private OnItemToggleListener listener;

    public GridListAdapter(Context context, List<ToggleItem> items, String answerText) {
        this.context = context;
        this.items = items;
        this.answerText = answerText;
    }

    /**
     * A mark of 1 means checked, and any other value means unchecked; clueMarks must be at least
     * as long as clueWords.
     */
    public static List<ToggleItem> buildItems(List<String> clueWords, GameState gameState) {
        List<ToggleItem> list = new ArrayList<>();
        for (int i = 0; i < clueWords.size(); i++) {
            list.add(new ToggleItem(clueWords.get(i), gameState.clueMarks[i] == 1));
        }
        return list;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOnItemToggleListener(OnItemToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Only the items change here: no listener call is made and GameState is left as it is.
     */
    public void reset() {
        for (ToggleItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The extra row is the answer row at position 0, so clue i sits at row i + 1.
        return items.size() + 1;
    }

    @NonNull
    @Override
    public ClueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClueHolder(LayoutInflater.from(context).inflate(R.layout.grid_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClueHolder holder, int position) {
        TextView text = holder.text;
        // The dimension is already in pixels, so it is scaled directly; for example 14 px at scale
        // 1.5 gives 21 px.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.clue_text_size) * scale);
        if (position == 0) {
            text.setText(answerText);
            text.setVisibility(answerText == null || answerText.isEmpty() ? View.GONE : View.VISIBLE);
            // Holders are recycled between rows, so the answer row drops any click listener a clue
            // row left behind.
            text.setOnClickListener(null);
            return;
        }
        ToggleItem item = items.get(position - 1);
        // A recycled holder may come from a hidden answer row, so visibility is set again.
        text.setVisibility(View.VISIBLE);
        text.setText(item.getText());
        text.setTextColor(ContextCompat.getColor(context, item.isChecked() ? R.color.clue_done_text : R.color.clue_text));
        text.setPaintFlags(item.isChecked() ? text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : text.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        text.setOnClickListener(v -> {
            // The position is read at tap time rather than at bind time, so inserts and moves are
            // seen; a tap on row 3 reports clue 2.
            int pos = holder.getBindingAdapterPosition();
            if (listener != null) {
                listener.onItemToggled(pos == RecyclerView.NO_POSITION ? -1 : pos - 1);
            }
        });
    }

    static class ClueHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ClueHolder(View view) {
            super(view);
            // The inflated layout's root must itself be a TextView.
            text = (TextView) view;
        }
    }
}
