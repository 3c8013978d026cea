package app.entry;

import puzzle.Level.Difficulty;

/**
 * A candidate for the next puzzle: its id and difficulty, where it stands (pack position and index
 * in the pack) and its story (-1 when unknown).
 */
public final class DifficultyLevel {
    /**
     * All fields are final and set once in the constructor, so an instance never changes after it
     * is built.
     */
    private final int puzzleId;
    private final Difficulty difficulty;
    private final int packIndex;
    private final int storyId;
    private final int puzzleIndex;

    public DifficultyLevel(int puzzleId, Difficulty difficulty, int packIndex, int storyId, int puzzleIndex, int number) {
        this.puzzleId = puzzleId;
        this.difficulty = difficulty;
        this.packIndex = packIndex;
        this.storyId = storyId;
        this.puzzleIndex = puzzleIndex;
    }

    public int getPuzzleId() {
        return puzzleId;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public int getPackIndex() {
        return packIndex;
    }

    public int getStoryId() {
        return storyId;
    }

    public int getPuzzleIndex() {
        return puzzleIndex;
    }
}
