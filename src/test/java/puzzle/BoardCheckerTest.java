/*
 * Exercises the board generator and the board checker on one solved grid of three categories with
 * two items each. The six true pairings build the expected rows. The tests then judge the solved
 * board, a fully marked board with its first block flipped, and two nearly empty boards.
 */
package puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Three categories (A, B, C) of two items: A1-B1-C2 and A2-B2-C1. */
public class BoardCheckerTest {
    /**
     * Each string pairs one item of one category with one item of another, so two items across
     * three category pairs give six true pairings.
     */
    private static final List<String> TRUTH = Arrays.asList("A1B1", "A2B2", "A1C2", "A2C1", "C1B2", "C2B1");
    /**
     * Blocks within a row are split by '|'; two rows hold two blocks and two rows hold one, which
     * is the shape buildBlankRows gives for 3 categories of 2.
     */
    private static final String[] RIGHT = {"Ox|xO", "xO|Ox", "xO", "Ox"};

    @Test
    public void generatorBuildsTheSolvedBoardFromTheTrueClues() {
        assertArrayEquals(RIGHT, BoardGenerator.buildBoard(TRUTH, 3, 2));
        assertArrayEquals(new String[] {"xx|xx", "xx|xx", "xx", "xx"}, BoardGenerator.buildBlankRows("x", 3, 2));
    }

    @Test
    public void rightBoardIsValidAndNotWrong() {
        assertTrue(BoardChecker.hasValidRows(RIGHT));
        assertFalse(BoardChecker.isWrongSolution(RIGHT, TRUTH));
        assertFalse(BoardChecker.isValidButWrong(RIGHT, TRUTH));
    }

    @Test
    public void wrongBoardWithFullRowsIsWrong() {
        String[] wrong = {"xO|xO", "Ox|Ox", "xO", "Ox"};
        assertTrue(BoardChecker.hasValidRows(wrong));
        assertTrue(BoardChecker.isWrongSolution(wrong, TRUTH));
        assertTrue(BoardChecker.isValidButWrong(wrong, TRUTH));
    }

    @Test
    public void unfinishedBoardIsJudgedOnItsFilledCellsOnly() {
        String[] partial = {"O |  ", "  |  ", "  ", "  "};
        assertFalse(BoardChecker.hasValidRows(partial));
        assertFalse(BoardChecker.isWrongSolution(partial, TRUTH));
        assertFalse(BoardChecker.isValidButWrong(partial, TRUTH));
        // A lone 'O' that agrees with RIGHT's first cell is not wrong, but "xO" contradicts
        // RIGHT's "Ox" in that block, so this unfinished board already counts as wrong.
        assertTrue(BoardChecker.isWrongSolution(new String[] {"xO|  ", "  |  ", "  ", "  "}, TRUTH));
    }
}
