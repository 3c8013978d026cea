/*
 * Runs one puzzle. It loads the pack, level and saved GameState from the intent's ids, then hands
 * the same state to both SolveGridController and GridZoomListener. The play clock runs between
 * onResume and onPause, or until stopTimer. onPause adds the elapsed time and saves through
 * PuzzleProgress. The menu drives the controller and grid, and it disables the editing actions
 * once the puzzle counts as finished.
 */
package com.ellaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.ellaria.LogicApp;
import com.ellaria.activity.solve.view.GridView;
import com.ellaria.logic.GameState;
import com.ellaria.logic.LogicPack;
import com.ellaria.logic.LogicPacks;
import com.solvodor.logicproblems.R;

import app.entry.DifficultyLevel;
import app.game.EraseMistakesDialog;
import app.game.GridZoomListener;
import app.game.NotificationView;
import app.game.SolveGridController;
import app.puzzle.PuzzleProgress;
import app.volume.VolumeDatabase;
import puzzle.Level;

/**
 * The solve screen: one puzzle's grid, its clue list and the menu; the user's time adds up in
 * GameState.playTime (ms) while the screen is resumed and the puzzle unfinished.
 */
public class SolveActivity extends AppCompatActivity {
    private static final String EXTRA_PUZZLE_ID = "puzzle_id";
    private static final String EXTRA_PACK_ID = "pack_id";

    private LogicPack pack;
    private Level level;
    private GameState state;
    private GridView gridView;
    private SolveGridController controller;
    private GridZoomListener zoomListener;
    private final NotificationView notification = new NotificationView();
    private boolean finished;
    /**
     * A value of -1 means the clock is not running.
     */
    private long resumedAt = -1;

    public static void start(Context context, int puzzleId, LogicPack pack) {
        Intent intent = new Intent(context, SolveActivity.class);
        intent.putExtra(EXTRA_PUZZLE_ID, puzzleId);
        intent.putExtra(EXTRA_PACK_ID, pack.id());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solve);
        // A missing extra becomes -1 and is passed on as it is.
        pack = LogicPacks.getPack(getIntent().getIntExtra(EXTRA_PACK_ID, -1));
        level = VolumeDatabase.getInstance().getLevel(getIntent().getIntExtra(EXTRA_PUZZLE_ID, -1));
        // The state must be loaded before the grid and the clue list, because both are given this
        // same object.
        state = PuzzleProgress.loadState(this, level);
        // A status of 2 is treated as solved, so the clock stays off and the clue list is frozen.
        finished = state.status == 2;

        gridView = findViewById(R.id.grid_view);
        notification.bind(findViewById(R.id.notification_container), findViewById(R.id.notification_text));
        if (savedInstanceState != null) {
            notification.restoreState(savedInstanceState);
        }
        // Any touch on the grid hides a showing notification.
        gridView.setOnTouchListener(notification::hide);
        controller = new SolveGridController(this);
        controller.start(gridView, level, state, notification);
        zoomListener = new GridZoomListener(this);
        zoomListener.attach(findViewById(R.id.clue_list), level, state);
        if (finished) {
            zoomListener.freeze();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogicApp.getSoundPlayer().syncWithPrefs(this);
        if (!finished) {
            // A solved puzzle never starts the clock, so revisiting it adds no time.
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Elapsed time is added before saving, so the saved playTime includes this session.
        addElapsedTime();
        PuzzleProgress.saveState(this, controller.checkStatus(), level);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        notification.saveState(outState);
    }

    private void addElapsedTime() {
        if (resumedAt >= 0) {
            // For example, resumed at 10000 ms and paused at 70000 ms adds 60000 ms. Resetting to
            // -1 lets stopTimer and a later onPause both call this without counting the time
            // twice.
            state.playTime += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    /**
     * Stops the clock for good once the puzzle is solved; the clue list is frozen too.
     */
    public void stopTimer() {
        addElapsedTime();
        finished = true;
        zoomListener.freeze();
    }

    public boolean hasDifficulties() {
        return pack.hasDifficulties();
    }

    public void onNextPuzzle(DifficultyLevel next) {
        // The next puzzle opens in a new screen; this one finishes, and its onPause saves the
        // current state.
        start(this, next.getPuzzleId(), LogicPacks.getCollection().getPack(next.getPackIndex()));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.solve_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Packs without hint support hide both the hint and the erase-mistakes actions.
        menu.findItem(R.id.action_hint).setVisible(pack.supportsHints());
        menu.findItem(R.id.action_erase_mistakes).setVisible(pack.supportsHints());
        for (int id : new int[] {R.id.action_undo, R.id.action_hint, R.id.action_erase_mistakes, R.id.action_reset, R.id.action_solve}) {
            // Runs on each menu preparation, so invalidateOptionsMenu after solving disables these
            // actions.
            menu.findItem(id).setEnabled(!finished);
        }
        menu.findItem(R.id.action_sound).setChecked(LogicApp.getSoundPlayer().isSoundOn(this));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_undo) {
            gridView.undo();
        } else if (id == R.id.action_hint) {
            controller.hintCell();
        } else if (id == R.id.action_erase_mistakes) {
            // The count is taken before the dialog opens; with 0 mistakes, confirming gives a hint
            // instead of clearing anything.
            final int count = controller.getMistakeCount();
            EraseMistakesDialog dialog = new EraseMistakesDialog();
            dialog.configure(count, (d, which) -> {
                if (count > 0) {
                    controller.clearMistakes();
                } else {
                    controller.hintCell();
                }
            }, d -> { });
            dialog.show(getSupportFragmentManager(), "EraseMistakesDialog");
        } else if (id == R.id.action_story) {
            controller.showStory();
        } else if (id == R.id.action_reset) {
            controller.resetBoard();
            // The clue list is refreshed after the board reset so it matches the reset state.
            zoomListener.refreshAndScroll();
        } else if (id == R.id.action_solve) {
            // The clock stops before the grid is solved, so the solve adds no time and finished is
            // already true for the menu refresh.
            stopTimer();
            gridView.solve();
            invalidateOptionsMenu();
        } else if (id == R.id.action_sound) {
            // isChecked still holds the old setting here, so the sound player gets the opposite of
            // it.
            LogicApp.getSoundPlayer().setSoundEnabled(this, !item.isChecked());
            item.setChecked(!item.isChecked());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
