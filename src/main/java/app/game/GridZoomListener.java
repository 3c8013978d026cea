/*
 * Turns two-finger pinches on a RecyclerView of clue rows into a saved text scale, and lets taps
 * toggle a row's check mark into the game state. attach builds the adapter, wires the toggle
 * callback and installs a touch listener that hands only multi-pointer events to the
 * ScaleGestureDetector. onScale then clamps the scale, stores it and pushes it to the adapter.
 * attach must run before refreshAndScroll or any pinch, since both use the adapter it creates, and
 * freeze stops all later toggles.
 */
package app.game;

import items.ToggleItem;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GridListAdapter;

import com.ellaria.logic.GameState;

import app.puzzle.PrefUtils;
import app.puzzle.ThreadUtils;

import puzzle.Level;

import java.util.List;

public class GridZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ScaleGestureDetector detector;
    final Context context;
    private RecyclerView recyclerView;
    private GridListAdapter adapter;
    /**
     * Current zoom factor, kept within 0.7 to 1.5 by onScale and reloaded from the clueScale
     * preference in attach.
     */
    float scale = 1f;
    boolean frozen = false;

    public GridZoomListener(Context context) {
        detector = new ScaleGestureDetector(context, this);
        this.context = context;
    }

    private void onItemToggled(List<ToggleItem> toggleItems, GameState gameState, int position) {
        // A position of -1 means no row; once frozen, taps leave both the item and clueMarks
        // unchanged.
        if (position != -1 && !frozen) {
            ToggleItem item = toggleItems.get(position);
            item.setChecked(!item.isChecked());
            // clueMarks is indexed by the same position as the item list, so it mirrors the check
            // as 1 or 0.
            gameState.clueMarks[position] = item.isChecked() ? 1 : 0;
            adapter.notifyDataSetChanged();
        }
    }

    private boolean onTouch(View v, MotionEvent event) {
        // Only events with two or more pointers go to the detector and are consumed; single-finger
        // events return false, so the list still scrolls and rows still get taps.
        if (event.getPointerCount() >= 2) {
            detector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    private void scrollToStart() {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (llm != null) {
            llm.scrollToPositionWithOffset(1, 0);
        }
    }

    public void attach(RecyclerView recyclerView, Level level, GameState gameState) {
        this.recyclerView = recyclerView;

        // Read before the adapter is built, so the first bind already uses the saved scale.
        scale = PrefUtils.getFloat(context, "clueScale", 1f);

        List<ToggleItem> toggleItems = GridListAdapter.buildItems(level.clueWords, gameState);
        adapter = new GridListAdapter(context, toggleItems, level.answerText);
        adapter.setHasStableIds(true);
        adapter.setScale(scale);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.setOnItemToggleListener((position) -> {
            this.onItemToggled(toggleItems, gameState, position);
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(((view, event) -> onTouch(view, event)));
    }

    public void refreshAndScroll() {
        adapter.reset();
        // Scroll back near the top after a short delay
        ThreadUtils.postDelayed(() -> scrollToStart(), 100);
    }

    public void freeze() {
        frozen = true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale *= detector.getScaleFactor();
        // Clamped after each step: at 1.4, a factor of 1.2 gives 1.68, which is stored as 1.5.
        scale = Math.max(0.7f, Math.min(scale, 1.5f));
        // The preference is written on every scale event, so the last pinch is what attach reads
        // next time.
        PrefUtils.putFloat(context, "clueScale", scale);
        adapter.setScale(scale);
        adapter.notifyDataSetChanged();
        return true;
    }
}
