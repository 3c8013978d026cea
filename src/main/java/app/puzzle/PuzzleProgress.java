/*
 * Keeps per-puzzle progress in two places. A "puzzle_status" `SharedPreferences` file holds
 * "<id>-status" and "<id>-time", and a serialized file "0<id>.sta" in the app files dir holds the
 * game state. `saveState` deletes the old file and status, writes the state field by field, then
 * records status and play time through `saveStatus`. `loadState` sizes its arrays from the `Level`
 * and reads the same fields back in the same order. Status 0 means nothing stored: `saveStatus`
 * removes the keys for it and `getStatus` returns it when a key is absent.
 */
package app.puzzle;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellaria.logic.GameState;
import com.ellaria.logic.UndoRecord;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

import puzzle.Level;

public final class PuzzleProgress
{
    public static void clearAll(final Context context)
    {
        // Only the status prefs are cleared; ".sta" files stay on disk.
        final SharedPreferences statusPrefs = context.getSharedPreferences("puzzle_status", Context.MODE_PRIVATE);
        statusPrefs.edit().clear().apply();
    }


    public static void clearStatus(final Context context, final int puzzleId)
    {
        final SharedPreferences statusPrefs = context.getSharedPreferences("puzzle_status", Context.MODE_PRIVATE);
        final SharedPreferences.Editor statusPrefsEdit = statusPrefs.edit();
        statusPrefsEdit.remove(puzzleId + "-status");
        statusPrefsEdit.remove(puzzleId + "-time");
        statusPrefsEdit.apply();
    }


    public static int getStatus(final Context context, final int puzzleId)
    {
        final SharedPreferences statusPrefs = context.getSharedPreferences("puzzle_status", Context.MODE_PRIVATE);
        return statusPrefs.getInt((puzzleId + "-status"), 0);
    }


    public static long getTime(final Context context, final int puzzleId)
    {
        final SharedPreferences statusPrefs = context.getSharedPreferences("puzzle_status", Context.MODE_PRIVATE);
        return statusPrefs.getLong((puzzleId + "-time"), 0);
    }


    public static String pad(final int i)
    {
        // Always prepends a single "0": 7 gives "07" and 123 gives "0123". The result names the
        // state file and sets `saveName`.
        return "0" + Integer.toString(i);
    }


    public static GameState loadState(final Context context, final Level level)
    {
        final GameState gameState = new GameState();

        // new game
        if (context == null) return gameState;

        // recover last state if possible
        final File cacheFile = new File(context.getFilesDir() + File.separator + pad(level.id) + ".sta");
        // `pairCount` is 1 + 2 + ... + (n - 1) for n = `goalClues.size()`; for n = 4 it is 3 + 2 +
        // 1 = 6. With 4 labels, `numCells` is 4*4*6 = 96.
        int pairCount = 0;
        for (int i = level.goalClues.size() - 1; i > 0; i --) pairCount += i;
        final int numCells = level.getLabelCount() * level.getLabelCount() * pairCount;
        gameState.cells = new int[numCells];
        int numClues = level.clueWords.size();
        gameState.clueMarks = new int[numClues];
        gameState.undoHistory = new ArrayList<>();
        if (cacheFile.exists())
        {
            try
            {
                final FileInputStream fi = new FileInputStream(cacheFile);
                final ObjectInputStream si = new ObjectInputStream(fi)
                {
                    // handling package change
                    @Override
                    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
                    {
                        final ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

                        // Descriptors with these two stored names are redirected to the current
                        // `UndoRecord` and `UndoRecord[]` classes; all other descriptors pass
                        // through.
                        if (resultClassDescriptor.getName().equals("[Lagamz.logic.UndoRecord;"))
                        {
                            return ObjectStreamClass.lookup(UndoRecord[].class);
                        }

                        if (resultClassDescriptor.getName().equals("agamz.logic.UndoRecord"))
                        {
                            return ObjectStreamClass.lookup(UndoRecord.class);
                        }

                        return resultClassDescriptor;
                    }
                };
                // The read order must match saveState exactly: status byte, play time, hints, spare
                // byte, cells, clue marks, undo list, notes.
                gameState.status = si.read();
                gameState.playTime = si.readLong();
                gameState.hintsUsed = si.readInt();
                si.read(); // unused byte
                // Each cell and clue mark is one byte. Past the end of the data, `read` returns -1
                // rather than throwing, so a short file fills the remaining entries with -1.
                for (int i = 0; i < numCells; i ++) gameState.cells[i] = si.read();
                for (int i = 0; i < numClues; i ++) gameState.clueMarks[i] = si.read();
                @SuppressWarnings("unchecked")
                final ArrayList<UndoRecord[]> undoHistory = (ArrayList<UndoRecord[]>)si.readObject();
                // A null undo list is replaced with an empty one.
                gameState.undoHistory = (undoHistory != null) ? undoHistory : new ArrayList<>();

                // Notes are read in their own try so a file without them still loads everything
                // else, leaving notes as set by `GameState`.
                try
                {
                    gameState.notes = si.readUTF();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                si.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any other read failure sets status to 0; fields already read keep their
                // values.
                gameState.status = 0;
            }
        }
        else
        {
            gameState.status = 0;
        }

        // fill game fields from level
        gameState.averageTime = level.avTime;
        gameState.bestTime = level.bestTime;
        gameState.mistakes = 0;
        gameState.saveName = pad(level.id);
        gameState.storyId = Integer.toString(level.storyId);

        return gameState;
    }


    public static void saveStatus(final Context context, final int puzzleId, final int status, final long time)
    {
        // A zero status is not stored; both keys are removed instead.
        if (status == 0)
        {
            clearStatus(context, puzzleId);
            return;
        }

        final SharedPreferences statusPrefs = context.getSharedPreferences("puzzle_status", Context.MODE_PRIVATE);
        final SharedPreferences.Editor statusPrefsEdit = statusPrefs.edit();
        statusPrefsEdit.putInt((puzzleId + "-status"), status);
        statusPrefsEdit.putLong((puzzleId + "-time"), time);
        statusPrefsEdit.apply();
    }

    public static boolean hasSavedStates(final Context context)
    {
        final File filesDir = context.getFilesDir();

        final File[] files = filesDir.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(final File pathname)
            {
                // A file counts when ".sta" appears anywhere in its absolute path, not only as the
                // suffix.
                return pathname.getAbsolutePath().contains(".sta");
            }
        });

        // `listFiles` returns null when the directory cannot be listed, which gives false here.
        return files != null && files.length > 0;
    }


    public static void saveState(final Context context, final GameState gameState, final Level level)
    {
        // no file to save
        if (context == null)
        {
            return;
        }

        try
        {
            final File cacheFile = new File(context.getFilesDir() + File.separator + pad(level.id) + ".sta");

            // The old file and status are removed before the null check, so a null `gameState`
            // ends with both gone.
            if (cacheFile.exists())
            {
                FileUtils.deleteOrLog(cacheFile, "storePuzzleStatus");
                clearStatus(context, level.id);
            }

            // no game state, nothing to save
            if (gameState == null)
            {
                return;
            }

            final FileOutputStream fo = new FileOutputStream(cacheFile);
            final ObjectOutputStream so = new ObjectOutputStream(fo);
            // write() keeps only the low 8 bits, so status and every cell value must lie in
            // 0..255 to read back unchanged.
            so.write(gameState.status);
            so.writeLong(gameState.playTime);
            so.writeInt(gameState.hintsUsed);
            so.write(0);
            // `loadState` reads `numCells` bytes computed from the level, so `cells.length` must
            // equal that count for later fields to line up. Clue marks are written
            // `clueWords.size()` times, matching its `numClues`.
            for (int i = 0; i < gameState.cells.length; i ++) so.write(gameState.cells[i]);
            for (int i = 0; i < level.clueWords.size(); i ++) so.write(gameState.clueMarks[i]);
            so.writeObject(gameState.undoHistory);
            // If any write throws, the catch skips `saveStatus`, so the status keys stay removed
            // when an old file existed.
            so.writeUTF(gameState.notes);
            so.close();

            // The status is stored with playTime as the time; a status of 0
            // clears both.
            saveStatus(context, level.id, gameState.status, gameState.playTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
