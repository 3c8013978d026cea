/*
 * Represents one puzzle level loaded from a database row. LevelBuilder.fromCursor reads whichever
 * columns the cursor has and keeps defaults for the rest, readGoalClues turns the goal text and
 * numbered label columns into Clue objects, and build() assembles the Level once clue words and
 * goal clues are present. The only field that can change afterwards is the progress counter, which
 * the builder never sets.
 */
package puzzle;

import android.database.Cursor;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.db.LogicPackReader;

public final class Level {
    public final int id;
    public final List<Clue> goalClues;
    public final List<String> clueWords;
    public final List<String> allTrueWords;
    /**
     * Starts at 0 for every level and changes only through setProgress.
     */
    private int progress = 0;
    public final Difficulty difficulty;
    public final String storyTitle, story;
    public final int storyId;
    public final int avTime, bestTime;
    public final String answerText;
    public final String artwork;

    public enum Difficulty {
        none,
        easier,
        medium,
        harder;
    }

    public static class LevelBuilder {
        private List<String> clueWords;
        private List<String> allTrueWords;
        private List<Clue> goalClues;
        /**
         * Fields that fromCursor leaves unset keep these defaults; clueWords and goalClues stay
         * null until they are read, and while either is null build() returns null.
         */
        private int id;
        private Difficulty difficulty = Difficulty.none;
        private String storyTitle = "";
        private String story = "";
        private int storyId;
        private String answerText = "";
        private int avTime = 0;
        private int bestTime = 0;
        private String artwork = "";

        private List<Clue> readGoalClues(@NonNull Cursor cursor) {
            @Nullable List<String> goalTexts = null;
            // An index of -1 is treated as a missing column; in that case, or when the parsed list
            // is null, an empty clue list is returned.
            var index = LogicPackReader.columnIndexOf(cursor, "goaltext");
            if (index != -1) {
                goalTexts = LogicPackReader.splitPipeList(cursor.getString(index));
            }
            if (goalTexts == null) {
                return new ArrayList<>();
            }
            var numGoals = goalTexts.size();
            var clues = new ArrayList<Clue>(numGoals);
            for (var i = 0; i < numGoals; ++i) {
                List<String> labels = new ArrayList<>();
                // Labels for goal i come from the column numbered i + 1, so the first goal uses
                // "labels1"; a missing column leaves that clue with no labels.
                var lblIndex = LogicPackReader.columnIndexOf(cursor, "labels" + Integer.toString(i + 1));
                if (lblIndex != -1) {
                    labels = LogicPackReader.splitPipeList(cursor.getString(lblIndex));
                }
                var clue = new Clue(goalTexts.get(i), labels);
                clues.add(clue);
            }
            return clues;
        }

        @Nullable
        @CheckResult
        public Level build() {
            // readGoalClues never returns null, so after fromCursor this fails only when no clue
            // words were read; allTrueWords may still be null here.
            if (clueWords == null || goalClues == null) {
                return null;
            }
            return new Level(
                    id, goalClues, clueWords, allTrueWords, difficulty,
                    storyTitle, story, storyId, avTime, bestTime, answerText, artwork
            );
        }

        @Nullable
        public LevelBuilder fromCursor(@NonNull Cursor cursor) {
            // Without an id column the method returns null before reading anything, so the
            // builder's fields stay as they were.
            var index = LogicPackReader.columnIndexOf(cursor, "id");
            if (index == -1) {
                return null;
            }
            id = cursor.getInt(index);
            index = LogicPackReader.columnIndexOf(cursor, "storyID");
            if (index != -1) {
                storyId = cursor.getInt(index);
            }
            index = LogicPackReader.columnIndexOf(cursor, "storyTitle");
            if (index != -1) {
                storyTitle = cursor.getString(index);
            }
            index = LogicPackReader.columnIndexOf(cursor, "story");
            if (index != -1) {
                story = cursor.getString(index);
            }
            index = LogicPackReader.columnIndexOf(cursor, "answerText");
            if (index != -1) {
                answerText = cursor.getString(index);
            }
            index = LogicPackReader.columnIndexOf(cursor, "clues");
            if (index != -1) {
                clueWords = LogicPackReader.splitPipeList(cursor.getString(index));
            }
            index = LogicPackReader.columnIndexOf(cursor, "alltrues");
            if (index != -1) {
                allTrueWords = LogicPackReader.splitPipeList(cursor.getString(index));
            }
            // Goal clues are always replaced, with an empty list when the goal text column is
            // missing.
            goalClues = readGoalClues(cursor);

            index = LogicPackReader.columnIndexOf(cursor, "avtime");
            if (index != -1) {
                avTime = cursor.getInt(index);
            }
            index = LogicPackReader.columnIndexOf(cursor, "besttime");
            if (index != -1) {
                bestTime = cursor.getInt(index);
            }
            index = LogicPackReader.columnIndexOf(cursor, "difficulty");
            // A missing difficulty column is passed as -1, which falls through to Difficulty.none.
            if (index == -1) {
                difficulty = difficultyOf(-1);
            } else {
                difficulty = difficultyOf(cursor.getInt(index));
            }
            index = LogicPackReader.columnIndexOf(cursor, "artwork");
            if (index != -1) {
                // Hyphens become underscores and the name is lowercased with a prefix, so
                // "Forest-Night" becomes "artwork_forest_night"; Locale.ROOT keeps the lowercasing
                // independent of the device language.
                artwork = "artwork_" + cursor.getString(index).replace('-', '_').toLowerCase(Locale.ROOT);
            }
            return this;
        }
    }

    /**
     * Private, so levels come only from LevelBuilder.build(); the lists are stored as the
     * references passed in.
     */
    private Level(
            int id, @NonNull List<Clue> goalClues, @NonNull List<String> clueWords,
            @Nullable List<String> allTrueWords, @NonNull Difficulty difficulty,
            @NonNull String storyTitle, @NonNull String story, int storyId,
            int avTime, int bestTime,
            @NonNull String answerText, @NonNull String artwork
    ) {
        this.id = id;
        this.goalClues = goalClues;
        this.clueWords = clueWords;
        this.allTrueWords = allTrueWords;
        this.difficulty = difficulty;
        this.storyTitle = storyTitle;
        this.storyId = storyId;
        this.story = story;
        this.avTime = avTime;
        this.bestTime = bestTime;
        this.answerText = answerText;
        this.artwork = artwork;
    }

    @CheckResult
    public static Difficulty difficultyOf(int id) {
        Difficulty d;
        // 0, 1 and 2 map to easier, medium and harder; any other value, including -1, maps to
        // none.
        if (id == 0) {
            d = Difficulty.easier;
        } else if (id == 1) {
            d = Difficulty.medium;
        } else if (id == 2) {
            d = Difficulty.harder;
        } else {
            d = Difficulty.none;
        }
        return d;
    }

    public int getProgress() {
        return progress;
    }

    @NonNull
    @CheckResult
    public String getClueLabel(int clueId, int labelId) {
        // Both indexes are zero-based; an out-of-range value makes List.get throw
        // IndexOutOfBoundsException.
        return goalClues.get(clueId).getLabels().get(labelId);
    }

    @CheckResult
    public int getLabelCount() {
        // Counts only the first clue's labels; a level with no goal clues throws here.
        return goalClues.get(0).getLabels().size();
    }

    public void setProgress(int value) {
        progress = value;
    }

    public static class Clue {
        private final String text;
        private final List<String> labels;

        public Clue(@NonNull String text, @NonNull List<String> labels) {
            this.text = text;
            // Copies the labels so later changes to the caller's list do not reach the clue;
            // getLabels returns this copy itself rather than a new one.
            this.labels = new ArrayList<>(labels);
        }

        @CheckResult
        public String getText() {
            return text;
        }

        @CheckResult
        public List<String> getLabels() {
            return labels;
        }
    }
}
