/*
 * Checks the bundled puzzle data under Robolectric: the volume list built at app start, puzzle
 * rows loaded as Level objects, saved progress, erasing by volume, next-puzzle selection and
 * recovery from a corrupt data.db. Each test reads through the LogicPacks and VolumeDatabase
 * singletons, which the first test expects to be loaded by the application before any test code
 * runs. Progress goes through PuzzleProgress, keyed by puzzle id. The last test closes the
 * database and initializes it again, so it relies on init being callable after close.
 */
package com.ellaria.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ellaria.LogicApp;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.entry.DifficultyLevel;
import app.puzzle.PuzzleProgress;
import app.puzzle.PuzzleSelector;
import app.volume.SaveFileCleaner;
import app.volume.VolumeDatabase;
import puzzle.BoardChecker;
import puzzle.BoardGenerator;
import puzzle.Level;

/** Sample data: free volumes 1-3 (3 has shared stories), 4 for sale, daily 100WW; puzzles 101.., 9001-9007 daily. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleDataTest {
    /**
     * Robolectric's application for the run; the progress and erase calls take it as their
     * context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Daily volumes are numbered 10000 plus the week of the year, so week 23 gives 10023. The
     * French locale starts weeks on Monday, so the number does not depend on the machine's own
     * locale.
     */
    private static int currentDailyId() {
        return 10000 + Calendar.getInstance(Locale.FRANCE).get(Calendar.WEEK_OF_YEAR);
    }

    @Test
    public void appStartListsTheSampleVolumesAndKeepsTheVolumeForSaleLocked() {
        assertTrue(app instanceof LogicApp);
        assertTrue(LogicPacks.isLoaded());
        LogicPackCollection packs = LogicPacks.getCollection();
        // Five volumes: the four numbered ones plus this week's daily volume.
        assertEquals(5, packs.size());
        for (int i = 0; i < packs.size(); i++) {
            LogicPack pack = packs.getPack(i);
            // Every volume except 4 is playable, and only 4 is for sale, so the two checks are
            // exact opposites for each volume.
            assertEquals(pack.id() != 4, pack.canPlay(app));
            assertEquals(pack.id() == 4, pack.forSale(app));
        }
        LogicPack daily = LogicPacks.getPack(currentDailyId());
        assertTrue(daily.dailyVolume());
        assertEquals(7, daily.puzzleIds().length);
        assertFalse(LogicPacks.getPack(3).individualStories());
        assertEquals(5, LogicPacks.getPack(3).puzzleIds().length);
        // The whole collection lists a single purchase key.
        assertEquals(java.util.Collections.singletonList("volume_grand_collection"), packs.getPurchaseKeys());
    }

    @Test
    public void puzzleLoadsAsLevelAndUnknownIdGivesNull() {
        // Puzzle 203 has 4 goal clues and 4 labels. Its 24 true words match the 4*4*3/2 circles
        // that the next test requires.
        Level level = VolumeDatabase.getInstance().getLevel(203);
        assertEquals(Level.Difficulty.harder, level.difficulty);
        assertEquals(4, level.goalClues.size());
        assertEquals(4, level.getLabelCount());
        assertEquals("Name", level.goalClues.get(0).getText());
        assertEquals(24, level.allTrueWords.size());
        assertEquals("artwork_step_by_step", level.artwork);
        // An id with no row yields null rather than an exception.
        assertNull(VolumeDatabase.getInstance().getLevel(999));
    }

    /** Each puzzle's codes fill every block of its board with one circle per row and column. */
    @Test
    public void everyPuzzleHasACompleteSolutionAndItsArtwork() {
        for (int i = 0; i < LogicPacks.getCollection().size(); i++) {
            for (int id : LogicPacks.getCollection().getPack(i).puzzleIds()) {
                Level level = VolumeDatabase.getInstance().getLevel(id);
                // n comes from the goal clues and m from the label count. Together they size the
                // board built from the true words.
                int n = level.goalClues.size(), m = level.getLabelCount();
                String[] board = BoardGenerator.buildBoard(level.allTrueWords, n, m);
                assertTrue(BoardChecker.hasValidRows(board));
                int circles = 0;
                for (int r = 0; r < board.length; r++) {
                    // A row string holds its blocks separated by '|'. indexOf and lastIndexOf
                    // agree only when a block has zero or one 'O', and both are -1 when it has
                    // none.
                    for (String block : board[r].split("\\|")) {
                        assertEquals(block.indexOf('O'), block.lastIndexOf('O'));
                        circles += block.indexOf('O') < 0 ? 0 : 1;
                    }
                }
                // n*(n-1)/2 blocks with m circles each give m*n*(n-1)/2 circles. Puzzle 101, with
                // n = m = 3, needs 9, and puzzle 203, with 4 and 4, needs 24.
                assertEquals(m * n * (n - 1) / 2, circles);
                assertFalse(level.clueWords.isEmpty());
                // getIdentifier returns 0 when no drawable has that name, so each artwork name
                // must match a bundled resource.
                assertNotEquals(0, app.getResources().getIdentifier(level.artwork, "drawable", app.getPackageName()));
            }
        }
    }

    @Test
    public void progressSavesAndLoadsBackAndEmptyStateErasesIt() {
        Level level = VolumeDatabase.getInstance().getLevel(101);
        // A puzzle that was never saved still loads, as a fresh state sized to its board.
        GameState state = PuzzleProgress.loadState(app, level);
        assertEquals(27, state.cells.length);
        state.status = 1;
        state.playTime = 4200;
        state.cells[5] = 2;
        state.clueMarks[1] = 1;
        // One undo step is an array of records, so a move that touches several cells stays a
        // single step.
        state.undoHistory.add(new UndoRecord[] {new UndoRecord(5, 0)});
        PuzzleProgress.saveState(app, state, level);

        GameState loaded = PuzzleProgress.loadState(app, level);
        assertEquals(1, loaded.status);
        assertEquals(4200, loaded.playTime);
        assertArrayEquals(state.cells, loaded.cells);
        assertArrayEquals(state.clueMarks, loaded.clueMarks);
        assertEquals(5, loaded.undoHistory.get(0)[0].getCell());
        // The readers that take only an id see what saveState wrote.
        assertEquals(1, PuzzleProgress.getStatus(app, 101));
        assertEquals(4200, PuzzleProgress.getTime(app, 101));

        // Saving a null state deletes the save, so the next load starts over at status 0.
        PuzzleProgress.saveState(app, null, level);
        assertEquals(0, PuzzleProgress.loadState(app, level).status);
        assertEquals(0, PuzzleProgress.getStatus(app, 101));
    }

    @Test
    public void erasingAVolumeClearsOnlyItsSaves() {
        Level first = VolumeDatabase.getInstance().getLevel(101);
        Level other = VolumeDatabase.getInstance().getLevel(201);
        for (Level level : new Level[] {first, other}) {
            GameState state = PuzzleProgress.loadState(app, level);
            state.status = 2;
            PuzzleProgress.saveState(app, state, level);
        }
        // Erasing volume 1 clears puzzle 101 only. Puzzle 201 keeps status 2 and still counts as a
        // saved state.
        SaveFileCleaner.eraseSaveData(app, LogicPacks.getPack(1));
        assertEquals(0, PuzzleProgress.getStatus(app, 101));
        assertEquals(2, PuzzleProgress.getStatus(app, 201));
        assertTrue(PuzzleProgress.hasSavedStates(app));
        // A null volume erases every save.
        SaveFileCleaner.eraseSaveData(app, null);
        assertFalse(PuzzleProgress.hasSavedStates(app));
    }

    /** Next puzzle: unstarted, from a playable volume that is not daily; hard first picks a harder one. */
    @Test
    public void nextPuzzleSkipsLockedDailyAndStartedPuzzles() {
        // Marks 203 as started (status 1, time 0), so the selector has to pass over it.
        PuzzleProgress.saveStatus(app, 203, 1, 0);
        // With 2, the harder puzzle chosen is 305 from volume 3, because 203 is already started.
        DifficultyLevel next = PuzzleSelector.selectNextPuzzle(app, 2);
        assertEquals(Level.Difficulty.harder, next.getDifficulty());
        assertEquals(305, next.getPuzzleId());
        assertEquals(3, LogicPacks.getCollection().getPack(next.getPackIndex()).id());
        // With 0, the choice falls on 101, the first puzzle of the first volume.
        assertEquals(101, PuzzleSelector.selectNextPuzzle(app, 0).getPuzzleId());
    }

    /** A broken data.db is rebuilt from the asset by LogicPacks' first recovery step. */
    @Test
    public void brokenDataDatabaseIsCopiedAgain() throws Exception {
        // Closed first so the file can be overwritten and then opened again from scratch.
        VolumeDatabase.getInstance().close();
        try (FileOutputStream out = new FileOutputStream(app.getDatabasePath("data.db"))) {
            // Three bytes are not a valid SQLite file, so opening it fails and forces a fresh copy
            // from the asset.
            out.write(new byte[] {1, 2, 3});
        }
        VolumeDatabase.getInstance().init(app);
        LogicPacks.init(app);
        assertTrue(LogicPacks.isLoaded());
        assertEquals(5, LogicPacks.getCollection().size());
        // Puzzle 101 reads back from the rebuilt file.
        assertEquals(101, VolumeDatabase.getInstance().getLevel(101).id);
    }
}
