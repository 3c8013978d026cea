/*
 * Checks a player's board, an array of row strings, against a board generated from the goal clues.
 * Board size and cell width are read back from the board's shape, which matches the staircase
 * layout of BoardGenerator.buildBlankRows. hasValidRows counts circles in the top block of rows,
 * and isWrongSolution compares the solution with the clue board masked by the solution's blanks.
 */
package puzzle;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public final class BoardChecker {
    /**
     * CROSS and EMPTY match the 'x' fill and the blanks of generated boards; CIRCLE is the 'O'
     * that marks clue cells and that hasValidRows counts.
     */
    public static final char CROSS = "x".charAt(0);
    public static final char CIRCLE = "O".charAt(0);
    public static final char EMPTY = " ".charAt(0);
    public static final char SEPARATOR = "|".charAt(0);

    /**
     * The last row of a generated board holds a single cell, so its length is the cell width: with
     * cell width 2 the last row is "xx", giving 2.
     */
    @CheckResult
    static int getCellWidth(@NonNull String[] board) {
        return board[board.length - 1].length();
    }

    /**
     * The first row has boardSize - 1 cells and so boardSize - 2 separators; "xx|xx|xx" has 2,
     * giving 4.
     */
    @CheckResult
    static int getBoardSize(@NonNull String[] board) {
        // separators in the first row, plus 2
        return countOccurrences(board[0], "|") + 2;
    }

    @CheckResult
    private static int countOccurrences(@NonNull String s, @NonNull String word) {
        // Counts non-overlapping matches, resuming each search just past the end of the previous
        // match.
        int count = 0;
        var i = s.indexOf(word, 0);
        while (i != -1) {
            count++;
            i = s.indexOf(word, i + word.length());
        }
        return count;
    }

    /**
     * Checks if the solution is wrong
     *
     * @param solution a string-ified solution board
     * @return true if the solution is wrong
     */
    @CheckResult
    public static boolean isWrongSolution(@NonNull String[] solution, @NonNull List<String> goalClues) {
        var boardSize = getBoardSize(solution);
        var cellWidth = getCellWidth(solution);
        // mergeBoard keeps the clue board's characters except where the solution has a blank, so a
        // solution that differs from the clues anywhere outside its own blanks counts as wrong.
        var baseBoard = BoardGenerator.buildBoard(goalClues, boardSize, cellWidth);
        var mergedBoard = BoardGenerator.mergeBoard(solution, baseBoard);
        return !Arrays.equals(solution, mergedBoard);
    }

    @CheckResult
    public static boolean hasValidRows(@NonNull String[] solution) {
        var boardSize = getBoardSize(solution);
        var cellWidth = getCellWidth(solution);
        var cellsPerRow = boardSize - 1;
        // The first cellWidth rows form the top block, where each row has boardSize - 1 cells;
        // each of those rows must contain exactly that many 'O' characters, for example 3 when
        // boardSize is 4.
        var rows = Arrays.copyOfRange(solution, 0, cellWidth);
        for (var row : rows) {
            if (countOccurrences(row, "O") != cellsPerRow) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidButWrong(@NonNull String[] solution, @NonNull List<String> goalClues) {
        // True only for a board whose top rows are complete yet which does not match the goal
        // clues; an incomplete board returns false without being compared.
        if (!hasValidRows(solution)) return false;
        return isWrongSolution(solution, goalClues);
    }
}
