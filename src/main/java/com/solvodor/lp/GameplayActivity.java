/*
 * Runs one puzzle screen. onCreate builds a gameplay table through LuaStack, loads the puzzle,
 * then setupGameplay wires a NotificationView, a ClueAdapter on the clue list and a GameBoard on
 * the grid, both built from the same loaded PuzzleStatus. Menu actions and the options popup act
 * on that board and report results as clue-list messages. A Stopwatch runs between onResume and
 * onPause, and its time is copied into the PuzzleStatus, which Companion.savePuzzleState sends to
 * the scaffold-lp module on pause, completion, restart and opening options. Timer and menu
 * handlers dereference board directly, so they need setupGameplay to have run.
 */
package com.solvodor.lp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.solvodor.logicproblems.R;

import app.game.NotificationView;
import engine.Table;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GameplayActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    private ActivityGameplayBinding binding;

    private Puzzle puzzle;

    private GameBoard board;

    private GameplayHelper gameplayHelper;

    private ClueAdapter clueAdapter;

    private RecyclerView clueRecyclerView;

    private NotificationView notifier;

    private GridView gridView;

    private View notificationContainer;

    private TextView notification;

    /**
     * Holds time only while running: startTimer seeds it from the PuzzleStatus and stopTimer
     * copies it back, so the status is the copy that gets saved.
     */
    private final Stopwatch stopwatch = new Stopwatch();

    private final ActivityHandler handler = new ActivityHandler();

    /**
     * Table returned by the gameplay module's new function in onCreate; it is passed back into
     * every later gameplay-module call and to GameplayHelper.
     */
    private Table gameplay;

    /**
     * Reports the error count without leaving marks: it counts, shows a plural or no-errors
     * message, then clears any error marks, unlike checkMarks, which keeps them.
     */
    private final void showPuzzleStatus() {
        this.notifier.hide();
        this.board.clearSelection();
        int errorCount = this.board.countErrors();
        String message;
        if (errorCount > 0) {
            message = this.getResources().getQuantityString(R.plurals.errors_found, errorCount, errorCount);
        } else {
            message = this.getString(R.string.no_errors);
        }

        this.clueAdapter.showMessage(new ClueMessage(null, message));
        this.board.clearErrorMarks();
    }

    private final void checkMarks() {
        this.notifier.hide();
        this.board.clearSelection();
        int errorCount = this.board.countErrors();
        if (errorCount > 0) {
            this.board.markErrors();
            // The count is passed as the quantity and twice as format arguments, so 3 errors picks
            // the plural form for 3 and fills both placeholders with 3.
            String message = this.getResources().getQuantityString(R.plurals.errors_marked, errorCount, errorCount, errorCount);
            this.clueAdapter.showMessage(new ClueMessage(null, message));
            return;
        }
        this.board.clearErrorMarks();
        this.clueAdapter.showMessage(new ClueMessage(null, this.getString(R.string.no_errors)));
    }

    /**
     * Creates the helper on first use and reuses it after, binding it to the gameplay table, so it
     * must not be called before onCreate has set gameplay.
     */
    private final GameplayHelper getGameplayHelper() {
        GameplayHelper helper = this.gameplayHelper;
        if (helper == null) {
            helper = new GameplayHelper(this, this.gameplay);
            this.gameplayHelper = helper;
        }
        return helper;
    }

    /**
     * Asks the atrium module for the puzzle after this one, given the tracker's table and the
     * current puzzle id.
     */
    private final Integer getNextPuzzleId() {
        return LuaStack.callInt("atrium", "next-puzzle-id", Tracker.current.getTable(), this.puzzle.getId());
    }

    private static final void refreshOptionsMenu(GameplayActivity activity) {
        activity.invalidateOptionsMenu();
    }

    /**
     * Pads the content by the system-bar insets so edge-to-edge content stays clear of the bars,
     * then sets only the right padding of the grid's parent from the gesture inset. A right
     * gesture inset of 60px gives 20px; with none, density 2.0 gives 40px. The insets are returned
     * unchanged.
     */
    private static final WindowInsetsCompat applyWindowInsets(GameplayActivity activity, View view, WindowInsetsCompat insets) {
        Insets paddingInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets sideInsets = insets.getInsets(WindowInsetsCompat.Type.systemGestures());

        view.setPadding(paddingInsets.left, paddingInsets.top, paddingInsets.right, paddingInsets.bottom);
        View grid = activity.gridView;
        ViewParent parent = grid != null ? grid.getParent() : null;

        View gridParent = parent instanceof View ? (View) parent : null;
        if (gridParent != null) {
            int right = sideInsets.right;
            // Without a right inset, fall back to 20dp of padding
            int rightPadding = right > 0 ? right / 3 : (int) (20 * activity.getResources().getDisplayMetrics().density);

            gridParent.setPadding(gridParent.getPaddingLeft(), gridParent.getPaddingTop(), rightPadding, gridParent.getPaddingBottom());
        }

        return insets;
    }

    /**
     * Returns Unit so it can serve as a Kotlin Function0 callback; the other Unit-returning
     * helpers below follow the same pattern.
     */
    private static final Unit handleStartGameplay(GameplayActivity activity) {
        activity.startGameplay();
        return Unit.INSTANCE;
    }

    /**
     * Runs the effects table of the guide button through GameplayHelper and returns true so the
     * menu treats the click as handled.
     */
    private static final boolean onGuideItemClicked(GameplayActivity activity, Table guideButton, MenuItem item) {
        activity.showEffects(LuaStack.getTable(guideButton, "effects"));
        return true;
    }

    private static final Unit onHintSelected(GameplayActivity activity) {
        activity.requestHint();
        return Unit.INSTANCE;
    }

    /**
     * Resets the attempt in place: for status 2 the elapsed time is zeroed and the timer started,
     * then the board is replaced with a fresh PuzzleBoard sized by the puzzle's group count,
     * entries are cleared, the state is saved and setupGameplay rebuilds the notifier, adapter and
     * board.
     */
    private static final void onRestartConfirmed(GameplayActivity activity, DialogInterface dialog, int which) {
        activity.notifier.hide();
        PuzzleStatus status = activity.board.getState();
        if (status.getStatus() == 2) {
            status.setElapsedTime(0L);
            activity.startTimer();
        }

        BoardGroupCount groupCount = BoardGroupCount.Companion.forPuzzle(activity.puzzle);
        status.setBoard(PuzzleBoard.Companion.from(groupCount));

        // One zeroed entry per clue, so a puzzle with 12 clues gets int[12].
        status.setEntries(new int[activity.puzzle.getClues().size()]);

        GameplayActivity.Companion.savePuzzleState(status, activity.puzzle);
        activity.setupGameplay();
        // The new attempt is timed from zero, whether or not the puzzle was solved.
        activity.startTimer();
        // The menu depends on the puzzle status, so it is rebuilt after the reset.
        activity.invalidateOptionsMenu();
    }

    private static final Unit onShowStatusSelected(GameplayActivity activity) {
        activity.showPuzzleStatus();
        return Unit.INSTANCE;
    }

    private static final Unit onCheckMarksSelected(GameplayActivity activity) {
        activity.checkMarks();
        return Unit.INSTANCE;
    }

    private final void showEffects(Table effects) {
        this.getGameplayHelper().showEffects(effects);
    }

    private final void startGameplay() {
        this.getGameplayHelper().start();
    }

    /**
     * Stops the timer before saving so the saved time-taken includes the final stretch of play,
     * then shows the completion view with the next puzzle id and rebuilds the menu for the new
     * status.
     */
    private static final void onBoardCompleted(GameplayActivity activity) {
        Integer nextPuzzleId = activity.getNextPuzzleId();
        activity.stopTimer();

        GameplayActivity.Companion.savePuzzleState(activity.board.getState(), activity.puzzle);
        activity.board.showCompletion(nextPuzzleId);
        activity.invalidateOptionsMenu();
    }

    /**
     * Touching the grid dismisses the notification and clears the selected clue so the two panes
     * do not disagree.
     */
    private static final void onBoardTouched(GameplayActivity activity) {
        activity.notifier.hide();
        activity.clueAdapter.deselect();
    }

    /**
     * Takes the title, message and button labels from the table the gameplay module returns; the
     * positive button runs onConfirm, the negative one only closes the dialog.
     */
    private final void showNoBoardHintDialog(Function0 onConfirm) {
        Table dialog = LuaStack.callTable("gameplay", "no-board-hint-dialog", this.gameplay);

        new MaterialAlertDialogBuilder(this, R.style.hint_dialog)
            .setTitle(LuaStack.getString(dialog, "title")).setMessage(LuaStack.getString(dialog, "message"))
            .setPositiveButton(
                LuaStack.getString(dialog, "confirm-button-title"),
                (dialogInterface, which) -> onNoBoardHintConfirmed(onConfirm, dialogInterface, which)
            ).setNegativeButton(LuaStack.getString(dialog, "cancel-button-title"), null)
            .show();
    }

    private static final void onNoBoardHintConfirmed(Function0 onConfirm, DialogInterface dialog, int which) {
        dialog.dismiss();
        onConfirm.invoke();
    }

    /**
     * Does nothing unless both board and clue adapter exist. hintsTaken is raised before the
     * request is made, so it rises for every request whatever the result; the result comes back
     * through handleHintResult.
     */
    private final void requestHint() {
        GameBoard board = this.board;
        if (board != null) {
            ClueAdapter clueAdapter = this.clueAdapter;
            if (clueAdapter != null) {
                BoardGroupCount groupCount = board.getGroupCount();
                this.notifier.hide();
                board.clearSelection();
                PuzzleStatus status = board.getState();
                status.setHintsTaken(status.getHintsTaken() + 1);
                Context applicationContext = this.getApplicationContext();
                BoardGeometry geometry = board.getGeometry();

                new HintProvider(applicationContext, this.puzzle, groupCount, geometry)
                    .request(board.getState().getBoard(), hint -> handleHintResult(clueAdapter, this, board, hint));
            }
        }
    }

    /**
     * Waits 200 ms, posted on the grid view, before scrolling the clue list to its end.
     */
    private static final Unit scheduleClueScroll(GameplayActivity activity, ClueAdapter clueAdapter) {
        activity.gridView.postDelayed(() -> scrollClueListToEnd(clueAdapter), 200L);
        return Unit.INSTANCE;
    }

    private static final void scrollClueListToEnd(ClueAdapter adapter) {
        adapter.scrollToEnd();
    }

    /**
     * Dispatches on the hint's type; a result matching none of the five types leaves the screen
     * unchanged.
     */
    private static final void handleHintResult(ClueAdapter clueAdapter, GameplayActivity activity, GameBoard board, HintResult hint) {
        if (hint instanceof HintResult.NoHintsLeft) {
            clueAdapter.showMessage(new ClueMessage(null, activity.getString(R.string.no_hints_left)));
            return;
        }
        if (hint instanceof HintResult.NoBoardHint) {
            activity.showNoBoardHintDialog(() -> scheduleClueScroll(activity, clueAdapter));
            return;
        }
        if (hint instanceof HintResult.ClueHint) {
            HintResult.ClueHint clueHint = (HintResult.ClueHint) hint;
            Integer clueNumber = clueHint.getClueNumber();
            // Clue numbers count from 1; zero or below means no clue, so 3 becomes index 2 and 0
            // becomes a message tied to no clue.
            if (clueNumber.intValue() <= 0) {
                clueNumber = null;
            }
            Integer clueIndex = clueNumber != null ? Integer.valueOf(clueNumber.intValue() - 1) : null;

            String message = clueHint.getMessage();
            clueAdapter.showMessage(new ClueMessage(clueIndex, message));
            // Selects the hinted clue on the board as well, so the message and the grid point at
            // the same clue.
            board.select(board.positionOf(clueHint.getClue()));
            return;
        }
        if (hint instanceof HintResult.MarkHint) {
            HintResult.MarkHint markHint = (HintResult.MarkHint) hint;
            String message = markHint.getMessage();
            clueAdapter.showMessage(new ClueMessage(null, message));
            // Applies the hinted value to the hinted cell, as if the player had marked it.
            board.applyMark(markHint.getCell(), markHint.getValue());
            return;
        }
        if (hint instanceof HintResult.TextHint) {
            HintResult.TextHint textHint = (HintResult.TextHint) hint;
            // An empty text hint shows nothing.
            if (textHint.getMessage().length() > 0) {
                clueAdapter.showMessage(new ClueMessage(null, textHint.getMessage()));
            }
        }
    }

    /**
     * Rebuilds the notifier, clue adapter and board from the state PuzzleLoader returns for the
     * current puzzle; it runs once from onCreate and again after a restart, and needs puzzle and
     * all views already set. The board receives the notifier and the completion callback.
     */
    public final void setupGameplay() {
        PuzzleStatus status = PuzzleLoader.INSTANCE.loadState(this.puzzle);
        this.notifier = new NotificationView();
        this.notifier.bind(this.notificationContainer, this.notification);
        this.clueAdapter = new ClueAdapter();
        this.clueAdapter.attach(this.clueRecyclerView, this.puzzle, status);

        this.board = new GameBoard(this, this.gridView, this.puzzle, status, this.notifier, () -> onBoardCompleted(this));
        this.gridView.setOnBoardTouched(() -> onBoardTouched(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge.enable is called before super.onCreate.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        this.handler.setMenuInvalidator(() -> refreshOptionsMenu(this));

        // Any exception during setup is reported to Bugsnag and the screen closes; the early
        // return also skips registering the back handler.
        try {
            // A missing extra yields puzzle id 0.
            int puzzleId = this.getIntent().getIntExtra("puzzle-id", 0);
            this.gameplay = LuaStack.callTable(
                "gameplay",
                "new",
                Tracker.current.getState(),
                puzzleId
            );

            this.puzzle = PuzzleLoader.INSTANCE.load(puzzleId);

            this.binding = ActivityGameplayBinding.inflate(this.getLayoutInflater());
            this.setContentView(this.binding.getRoot());

            this.setSupportActionBar(this.binding.toolbar);

            ConstraintLayout constraintLayout = this.binding.content;
            if (constraintLayout != null) {
                ViewCompat.setOnApplyWindowInsetsListener(constraintLayout,
                        (view, insets) -> applyWindowInsets(this, view, insets));
            }

            this.clueRecyclerView = this.binding.clue;

            this.gridView = this.binding.grid;

            this.notificationContainer = this.binding.notificationBar.getRoot();

            this.notification = this.binding.notificationBar.notification;
            this.setupGameplay();
            ActionBar supportActionBar = this.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }

            String title = LuaStack.callString("gameplay", "title", this.gameplay);
            this.setTitle(title);

            // The gameplay module may supply no opening message, in which case the notifier stays
            // hidden.
            String initialMessage = LuaStack.callOptionalString("gameplay", "initial-clue-list-message", this.gameplay);
            if (initialMessage != null) {
                this.notifier.show(initialMessage);
            }

            this.startGameplay();
        } catch (Exception e) {
            Bugsnag.notify(e);
            this.finish();
            return;
        }

        this.getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        GameBoard board = GameplayActivity.this.board;
                        // Only status 2 sets RESULT_OK for the caller; the screen finishes in
                        // every case.
                        if (board != null && board.getState().getStatus() == 2) {
                            GameplayActivity.this.setResult(RESULT_OK);
                        }

                        GameplayActivity.this.finish();
                    }
                }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        GameBoard board = this.board;
        if (board != null) {
            if (board.getState().getStatus() == 2) {
                inflater.inflate(R.menu.gameplay_solved, menu);
            } else {
                inflater.inflate(R.menu.gameplay_undo, menu);
                inflater.inflate(R.menu.gameplay_options, menu);
                inflater.inflate(R.menu.gameplay_restart, menu);
                inflater.inflate(R.menu.gameplay_story, menu);
                this.handler.addMenuItems(menu);

                Table guideButton = LuaStack.callTable("gameplay", "guide-title-bar-button", this.gameplay);
                menu.add(LuaStack.getString(guideButton, "title"))
                        .setOnMenuItemClickListener(menuItem -> onGuideItemClicked(this, guideButton, menuItem));
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        GameBoard board = this.board;
        if (board != null) {
            // Releases the board before the activity is torn down.
            board.release();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button closes the screen like back, but without setting a result.
        if (id != android.R.id.home) {
            if (id == R.id.undo) {
                this.notifier.hide();
                this.board.undo();
                return true;
            }

            if (id == R.id.next_puzzle) {
                // Shows the completion view again with the next puzzle id.
                this.board.showCompletion(this.getNextPuzzleId());
                return true;
            }

            if (id == R.id.restart) {
                String message = this.getString(R.string.restart_puzzle_confirm);

                // Restart only happens after the user confirms in the dialog.
                DialogInterface.OnClickListener yesCallback = (dialog, whichButton) -> onRestartConfirmed(this, dialog, whichButton);

                Dialogs.INSTANCE.confirm(this, message, yesCallback);

                return true;
            }

            if (id == R.id.options) {
                // Saves before opening the popup; the timer is not stopped here, so the time saved
                // is whatever stopTimer last copied into the status.
                GameplayActivity.Companion.savePuzzleState(this.board.getState(), this.puzzle);
                // Anchors the popup to the toolbar view carrying the menu item's id.
                View anchor = this.findViewById(item.getItemId());

                int puzzleId = this.puzzle.getId();
                OptionsPopup popup = new OptionsPopup(this, anchor, puzzleId);
                popup.setOnShowStatus(() -> onShowStatusSelected(this));
                popup.setOnCheckMarks(() -> onCheckMarksSelected(this));
                popup.setOnHint(() -> onHintSelected(this));
                popup.show();
                return true;
            }

            if (id == R.id.story) {
                LuaStack.call("gameplay", "show-story", this.gameplay);
                return true;
            }

            return super.onOptionsItemSelected(item);
        } else {
            this.finish();
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameBoard board = this.board;
        if (board != null) {
            PuzzleStatus status = board.getState();
            if (status.getStatus() != 2) {
                this.stopTimer();
                GameplayActivity.Companion.savePuzzleState(status, this.puzzle);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The notifier may be null if onCreate failed before setupGameplay ran.
        NotificationView notifier = this.notifier;
        if (notifier != null) {
            notifier.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameBoard board = this.board;
        if (board != null) {
            if (board.getState().getStatus() != 2) {
                this.startTimer();
            }

            LuaStack.call("gameplay", "on-show", this.gameplay);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NotificationView notifier = this.notifier;
        if (notifier != null) {
            notifier.saveState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LuaStack.register(this, () -> handleStartGameplay(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the register call in onStart, so the start-gameplay callback is
        // registered whenever the screen is visible.
        LuaStack.unregister(this);
    }

    /**
     * Status 0 restarts from zero; otherwise timing resumes from the saved elapsed time, so 90000
     * continues from 90000, which is saved as 90 seconds.
     */
    public final void startTimer() {
        PuzzleStatus status = this.board.getState();
        this.stopwatch.setElapsed(status.getStatus() == 0 ? 0L : status.getElapsedTime());
        this.stopwatch.start();
    }

    /**
     * Status 0 always stores zero, whatever the stopwatch measured.
     */
    public final void stopTimer() {
        PuzzleStatus status = this.board.getState();
        this.stopwatch.stop();
        status.setElapsedTime(status.getStatus() == 0 ? 0L : this.stopwatch.getElapsed());
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null status or an empty board deletes the stored state instead of updating it.
         * Otherwise the award comes from whether status is 2, hints taken, whole seconds and
         * difficulty; elapsed 125400 gives 125 seconds. The update sends key/value pairs, with
         * last-modified-at in Unix seconds.
         */
        public final void savePuzzleState(PuzzleStatus status, Puzzle puzzle) {
            if (status != null && !status.getBoard().isEmpty()) {
                Integer award = AwardCalculator.INSTANCE.calculate(status.getStatus() == 2, status.getHintsTaken(), status.getElapsedTime() / 1000L, puzzle.getDifficulty());
                // Details are only sent when no award was given
                String details = award != null ? null : DetailsFormatters.Companion.from(status.getBoard(), status.getEntries()).encode();
                LuaStack.call(
                    "scaffold-lp",
                    "update-puzzle",
                    Tracker.current.getState(), puzzle.getId(), "last-modified-at", System.currentTimeMillis() / 1000L, "time-taken", status.getElapsedTime() / 1000, "hints-taken", status.getHintsTaken(), "details", details, "award", award
                );
                return;
            }

            LuaStack.call("scaffold-lp", "delete-puzzle-state", Tracker.current.getState(), puzzle.getId());
        }
    }
}
