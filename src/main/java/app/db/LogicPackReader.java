/*
 * Turns the current cursor row into a LogicPack, or into a Level through its builder.
 * readLogicPack finds each column with columnIndexOf, which gives -1 both for a missing column and
 * for an SQL NULL. The id and puzzleIds columns are required. Every other field is optional and
 * keeps its LogicPack default when absent.
 */
package app.db;

import android.database.Cursor;

import com.ellaria.logic.LogicPack;

import puzzle.Level;

import java.util.Arrays;
import java.util.List;

public final class LogicPackReader {

    /**
     * The cursor must already be on a row, because isNull checks the value in the current row.
     */
    public static int columnIndexOf(Cursor c, String colName) {
        int colNo=c.getColumnIndex(colName);
        if(colNo == -1 || c.isNull(colNo)) {
            colNo=-1;
        }
        return colNo;
    }

    public static LogicPack readLogicPack(Cursor cursor) {
        LogicPack logicPack=new LogicPack();
        int columnIndex;

        // Returning null here rejects the whole row, so callers must check for null before using
        // the result.
        if((columnIndex=columnIndexOf(cursor, "id")) == -1) return null;
        logicPack.setId(cursor.getInt(columnIndex));

        if((columnIndex=columnIndexOf(cursor, "puzzleIds")) == -1) return null;
        logicPack.setPuzzleIds(cursor.getString(columnIndex));

        if((columnIndex=columnIndexOf(cursor, "title")) != -1) {
            logicPack.setTitle(cursor.getString(columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "shortTitle")) != -1) {
            logicPack.setShortTitle(cursor.getString(columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "description")) != -1) {
            logicPack.setDescription(cursor.getString(columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "iapkey")) != -1) {
            logicPack.setIapkey(cursor.getString(columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "oldIAPkeys")) != -1) {
            logicPack.setOldIAPkeys(splitPipe(cursor.getString(columnIndex)));
        }

        if((columnIndex=columnIndexOf(cursor, "individualStories")) != -1) {
            logicPack.setIndividualStories(getBoolean(cursor, columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "hasDifficulties")) != -1) {
            logicPack.setHasDifficulties(getBoolean(cursor, columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "supportsHints")) != -1) {
            logicPack.setSupportsHints(getBoolean(cursor, columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "oldHints")) != -1) {
            logicPack.setOldHints(getBoolean(cursor, columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "dailyVolume")) != -1) {
            logicPack.setDailyVolume(getBoolean(cursor, columnIndex));
        }

        if((columnIndex=columnIndexOf(cursor, "forSale")) != -1) {
            logicPack.setForSale(getBoolean(cursor, columnIndex));
        }

        return logicPack;
    }

    public static Level readLevel(Cursor cursor) {
        Level.LevelBuilder levelBuilder=new Level.LevelBuilder();
        return levelBuilder.fromCursor(cursor).build();
    }

    public static boolean getBoolean(Cursor cursor, int columnIndex) {
        // Only exactly 1 counts as true; 0, 2 or -1 all give false.
        return cursor.getInt(columnIndex) == 1;
    }

    public static String[] splitPipe(String s) {
        // The bar is escaped because split takes a regex. Null gives an empty array, and split
        // drops trailing empty parts, so "a|b|" gives [a, b].
        return s == null ? new String[]{} : s.split("\\|");
    }

    public static List<String> splitPipeList(String s) {
        // The list is fixed-size and backed by the array, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(splitPipe(s));
    }

}
