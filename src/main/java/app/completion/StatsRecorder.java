/*
 * Builds and shows a completion dialog for a solved puzzle. The dialog holds a grid of matched
 * items, one column per category, plus the hint count, time figures, a star bar placed by solving
 * speed and a button for the next puzzle. show reads both puzzle and result, so setPuzzle and
 * setResult must be called first. show inflates the layout and keeps its views in fields, then
 * wires the button, sizes and fills the grid and sets the texts. The star bar waits for the first
 * layout pass, so measured widths are known. One width, derived from screen width and orientation,
 * sizes the cells and the window.
 */
package app.completion;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.ellaria.LogicApp;
import com.ellaria.activity.SolveActivity;
import com.ellaria.logic.GameState;
import com.solvodor.logicproblems.R;

import app.entry.DifficultyLevel;
import app.puzzle.AccessUtils;
import app.puzzle.Logger;
import app.puzzle.PrefUtils;
import app.puzzle.PuzzleSelector;
import app.puzzle.TimeFormatter;
import puzzle.Level;

public class StatsRecorder {

    private static final String LOG_TAG = "CompletionDialogBuilder";

    /**
     * Padding in pixels on each side of the dialog, so it is subtracted twice when sizing cells.
     */
    private final int paddingSize;

    /**
     * Margin in pixels on every side of each grid cell, so it is counted twice per column when
     * sizing cells.
     */
    private final int dividerSize;

    /**
     * Width given to every cell by createCell; it stays 0 until updateCellWidth runs, so that call
     * must come first.
     */
    private int cellWidth;

    final Activity activity;
    private GameState result;

    /**
     * Set by show and dismissed by the next-puzzle button before the activity moves on.
     */
    Dialog dialog;
    private Level puzzle;
    private FrameLayout starFrame;
    ViewGroup starContainer;
    private RelativeLayout starLayout;
    private ImageView shootingStarView;
    private TextView hintsView;
    private TextView hintsSmallView;
    private TextView timeView;
    private TextView userTimeView;
    private AppCompatButton nextButton;

    /**
     * Dimension resources are read once here; padding and divider sizes do not change for this
     * instance.
     */
    public StatsRecorder(Activity activity) {
        super();
        this.activity = activity;
        dividerSize = activity.getResources().getDimensionPixelSize(R.dimen.completion_dialog_divider);
        paddingSize = activity.getResources().getDimensionPixelSize(R.dimen.completion_dialog_padding);
    }

    /**
     * Splits the dialog width evenly over one column per goal clue, after removing both margins of
     * each column and the dialog padding. For example, a width of 900, divider 2, 3 columns and
     * padding 24 gives (900 - 12 - 48) / 3 = 280 px.
     */
    private void updateCellWidth() {
        int columnCount = puzzle.goalClues.size();
        cellWidth = Math.round(((float) getDialogWidth() - (dividerSize * columnCount * 2) - (paddingSize * 2)) / columnCount);
    }

    /**
     * Header cells use the message colour as background with white text; body cells invert that.
     * Text is medium size for up to three columns and extra small beyond that. Cells with no data
     * arrive here with null text.
     */
    private TextView createCell(boolean header, String text) {
        final TextView cell = new TextView(activity);
        int textSize;
        final int cellPadding = activity.getResources().getDimensionPixelSize(R.dimen.completion_dialog_cell_padding);
        if (puzzle.goalClues.size() <= 3) {
            textSize = activity.getResources().getDimensionPixelSize(R.dimen.medium_text_size);
        } else {
            textSize = activity.getResources().getDimensionPixelSize(R.dimen.extra_small_text_size);
        }
        cell.setPadding(0, cellPadding, 0, cellPadding);
        cell.setBackgroundColor(ContextCompat.getColor(activity, header ? R.color.congratulation_dialog_message_text :
                android.R.color.white));
        cell.setTextColor(ContextCompat.getColor(activity, header ? android.R.color.white :
                R.color.congratulation_dialog_message_text));
        cell.setText(text);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        cell.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        cell.setWidth(cellWidth);
        return cell;
    }

    /**
     * Takes 90% of the screen width in portrait and 70% otherwise. For example, 1080 px in
     * portrait gives 972.
     */
    private int getDialogWidth() {
        DisplayMetrics metrics = AccessUtils.getDisplayMetrics(activity);
        float maxWidth = metrics.widthPixels;
        float widthPercentage;
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            widthPercentage = 0.9f;
        } else {
            widthPercentage = 0.7f;
        }
        return Math.round(maxWidth * widthPercentage);
    }

    /**
     * Result is indexed [category][position of the category A item]. Row 0 holds the category A
     * labels, and each other row holds the label matched to that A item.
     */
    private String[][] createCellGrid(int rowCount, int columnCount) {
        String[][] cellData = new String[rowCount][columnCount];
        boolean[][] isOccupied = new boolean[rowCount][columnCount];
        for (int i = 0; i < isOccupied.length; i++) {
            for (int j = 0; j < isOccupied[i].length; j++) {
                isOccupied[i][j] = false;
            }
        }
        // Each word fills two cells in one column. For example, "A2C3" sets [0][1] to the label at
        // (0,1) and [2][1] to the label at (2,2). Only one digit per position is parsed.
        for (String word : puzzle.allTrueWords) {
            if (word.charAt(0) != 'A') {
// Only words whose first item belongs to category A are shown
                continue;
            }

// Word format: a letter and a digit for each of the two items
            int row = word.charAt(0) - 'A';
            int column = Integer.parseInt(word.substring(1, 2)) - 1;
            // When several words touch the same cell, the first label written is kept.
            if (!isOccupied[row][column]) {
                cellData[row][column] = puzzle.getClueLabel(row, column);
                isOccupied[row][column] = true;
            }

// The matching item is placed in the column of the category A item
            int otherRow = word.charAt(2) - 'A';
            int otherColumn = Integer.parseInt(word.substring(3, 4)) - 1;
            if (!isOccupied[otherRow][column]) {
                cellData[otherRow][column] = puzzle.getClueLabel(otherRow, otherColumn);
            }
            isOccupied[otherRow][column] = true;
        }

        return cellData;
    }

    /**
     * Grows the shooting star from 10% to full size around its centre over 1.5 s. Fill-after keeps
     * it at full size once done.
     */
    private void playShootingStar() {
        android.view.animation.Animation scale = new ScaleAnimation(.1f, 1.f, .1f, 1.f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scale.setFillAfter(true);
        scale.setDuration(1500);
        shootingStarView.startAnimation(scale);
    }

    /**
     * score runs from 0 to 1 and sets how far the star frame slides across the free width of the
     * container. For example, a container of 800, a frame of 100 and a score of 0.5 give 350 px.
     * When not animated, the duration is 0, so the end position is applied at once.
     */
    private void animateStar(float score, boolean scaleUp, boolean animated) {
        int left = (int) ((starContainer.getMeasuredWidth() - starFrame.getMeasuredWidth()) * score);
        long duration = animated ? 1500 : 0;
// We offset the start time so that star frame move a bit after shooting star
        long offset = animated ? 400 : 0;
        android.view.animation.Animation translate = new TranslateAnimation(0, left, 0, 0);
        translate.setDuration(duration);
        translate.setFillAfter(true);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.setStartOffset(offset);
        starFrame.startAnimation(translate);

        // With scaleUp, the star also grows from 80% to full size, with the same timing as the
        // slide.
        if (scaleUp) {
            android.view.animation.Animation scale = new ScaleAnimation(.8f, 1.f, .8f, 1.f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setFillAfter(true);
            scale.setDuration(duration);
            scale.setStartOffset(offset);
            starLayout.startAnimation(scale);
        }
    }

    private void scheduleStarAnimation(final boolean animated) {
// We need to schedule star frame animation so that it gets called after view layout is
// finalized, so that its actual position is measured properly.
        starContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the star animations start only
                        // once even if layout passes repeat.
                        starContainer.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        startStarAnimations(animated);
                    }
                });
    }

    private void updateHints() {
        // When averageTime is 0, only the hint count is shown and the star bar is hidden.
        if (result.averageTime == 0) {
            hintsView.setText(activity.getString(R.string.completion_dialog_hints_pattern, result.hintsUsed));
            starContainer.setVisibility(View.GONE);
        } else {
            // With a non-zero average, the large hint view is hidden and the hint count moves into
            // the small view beside the time figures.
            hintsView.setVisibility(View.GONE);
            starContainer.setVisibility(View.VISIBLE);

            hintsSmallView.setText(activity.getString(R.string.completion_dialog_hints_pattern, result.hintsUsed));
            String time = TimeFormatter.formatTime(result.averageTime);

            timeView.setText(activity.getString(R.string.completion_dialog_time_pattern, time));
            // playTime is divided by 1000 before formatting, the same scaling startStarAnimations
            // uses, while averageTime is formatted as is.
            userTimeView.setText(TimeFormatter.formatTime((long) (result.playTime / 1000f)));

        }
    }

    /**
     * Maps the saved list-order index (default 0) through the sort types to a difficulty number
     * and asks for the next puzzle at that difficulty. A null answer hides the button's parent.
     * Outside SolveActivity, the button is left untouched and only an error is logged.
     */
    private void setupNextButton() {
        if (activity instanceof SolveActivity) {
            int sortTypeValue = PrefUtils.getInt(activity, "puzzleListOrder", 0);
            String[] sortTypes = PuzzleSelector.getSortTypes(activity, ((SolveActivity) activity).hasDifficulties());
            String sortType = sortTypes[sortTypeValue];
            int activeDifficulty = Integer.parseInt(sortType);
            final DifficultyLevel difficulty = PuzzleSelector.selectNextPuzzle(activity, activeDifficulty);
            if (difficulty == null) {
                ((View) (nextButton.getParent())).setVisibility(View.GONE);
            } else {
                // Only the play_button_background layer of the button's layered background is
                // tinted; SRC_IN keeps that layer's shape while replacing its colour.
                Drawable buttonBackground =
                        ((LayerDrawable) nextButton.getBackground())
                                .findDrawableByLayerId(R.id.play_button_background)
                                .getCurrent();

                buttonBackground.setColorFilter(ContextCompat.getColor(activity, R.color.play_pen_button_background), PorterDuff.Mode.SRC_IN);

                nextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((SolveActivity) activity).onNextPuzzle(difficulty);
                    }
                });
            }
        } else {
            Logger.logError(LOG_TAG, "Root activity is not SolveActivity. Can not check difficulty " +
                    "status", "");
        }
    }

    /**
     * Row 0 holds one header cell per goal clue. cellData[i][j] goes to grid row j + 1 and column
     * i, so each category becomes a column whose matched items run down it.
     */
    private void populateGrid(GridLayout grid) {
        int relationCount = puzzle.getLabelCount();
        String[][] cellData = createCellGrid(puzzle.goalClues.size(), relationCount);

        grid.setColumnCount(puzzle.goalClues.size());
        grid.setRowCount(relationCount + 1);

        int column = 0;
        for (Level.Clue goal : puzzle.goalClues) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(0, GridLayout.FILL),
                    GridLayout.spec(column++, GridLayout.FILL));
            params.setMargins(dividerSize, dividerSize, dividerSize, dividerSize);
            final TextView cell = createCell(true, goal.getText());
            grid.addView(cell, params);
        }

        for (int i = 0; i < cellData.length; i++) {
            for (int j = 0; j < cellData[i].length; j++) {
                String text = cellData[i][j];
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(j + 1, GridLayout.FILL),
                        GridLayout.spec(i, GridLayout.FILL));
                // Same dimension resource as dividerSize, read again for each cell.
                int sz = activity.getResources().getDimensionPixelSize(R.dimen.completion_dialog_divider);
                params.setMargins(sz, sz, sz, sz);
                final TextView cell = createCell(false, text);
                grid.addView(cell, params);
            }
        }
    }

    /**
     * playAnimation controls whether the star bar animates, whether the shooting star plays and
     * whether the analytics event is sent.
     */
    public void show(boolean playAnimation) {

        dialog = new Dialog(activity, R.style.CompletionDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.completion_dialog);
        // The container's minimum width matches the window width set below, so the content fills
        // the dialog.
        dialog.findViewById(R.id.ll_completion_dialog_container).setMinimumWidth(getDialogWidth());

        GridLayout grid = dialog.findViewById(R.id.gl_completion_dialog);

        hintsView = dialog.findViewById(R.id.tv_completion_dialog_hints);

        starContainer = dialog.findViewById(R.id.rl_star_container);
        hintsSmallView = dialog.findViewById(R.id.tv_completion_dialog_hints_small);
        timeView = dialog.findViewById(R.id.tv_completion_dialog_time);
        starFrame = dialog.findViewById(R.id.fl_completion_dialog_star);
        shootingStarView = dialog.findViewById(R.id.iv_completion_dialog_shooting_star);
        starLayout = dialog.findViewById(R.id.rl_completion_dialog_star);

        userTimeView = dialog.findViewById(R.id.tv_completion_dialog_user_time);
        nextButton = dialog.findViewById(R.id.next_button);

        // updateCellWidth must run before populateGrid, because createCell reads cellWidth.
        setupNextButton();
        updateCellWidth();
        populateGrid(grid);

        updateHints();
        // The layout listener is registered before dialog.show so it catches the first layout pass
        // of the dialog.
        scheduleStarAnimation(playAnimation);

// Set the window width to the computed dialog width before showing the dialog.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(getDialogWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        dialog.show();

        if (playAnimation) {
            // The analytics event is sent only for the animated case.
            LogicApp.getAnalytics().trackEvent(activity, 6);
        }
    }

    /**
     * The slow pace lies as far above the average as the best time lies below it. For example,
     * best 60 and average 120 give a slow pace of 180. A play time of 90000 becomes 90,
     * currentScore 30, zeroScore 120 and progress 0.75, so the star sits three quarters of the way
     * along the bar.
     */
    void startStarAnimations(boolean animated) {
        long slowPace = puzzle.bestTime + 2 * (puzzle.avTime - puzzle.bestTime);
        // playTime / 1000L is integer division and truncates. The result is clamped into
        // [bestTime, slowPace].
        float userTime = Math.max((float) Math.min(result.playTime / 1000L, slowPace), (float) puzzle.bestTime);
        float currentScore = userTime - puzzle.bestTime;
        float zeroScore = slowPace - puzzle.bestTime;
        float progress = 1.f - (currentScore / zeroScore);
        // In the first half of the range, between best time and slow pace, the shooting star shows
        // and the star grows. Up to three quarters, the star grows only. Slower than that, it just
        // slides.
        if (currentScore <= zeroScore / 2) {
            shootingStarView.setVisibility(View.VISIBLE);
            animateStar(progress, true, animated);
            // The shooting star is made visible in both cases but only animates when animated is
            // true.
            if (animated) {
                playShootingStar();
            }

        } else if (currentScore <= zeroScore * 0.75f) {
            animateStar(progress, true, animated);
        } else {
            animateStar(progress, false, animated);
        }


    }

    /**
     * Returns this so it can be chained with setResult before show.
     */
    public StatsRecorder setPuzzle(Level puzzle) {
        this.puzzle = puzzle;
        return this;
    }

    /**
     * Returns this for chaining; show reads the hint count, average time and play time from this
     * result.
     */
    public StatsRecorder setResult(GameState result) {
        this.result = result;
        return this;
    }

}
