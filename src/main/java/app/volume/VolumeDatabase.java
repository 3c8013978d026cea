/*
 * Gives singleton access to the puzzle data database "data.db" and to the status database. init
 * must run first: it stores the context and builds the data helper with a version read through
 * VersionStore. Until then getAllPacks returns an empty list and getLevel and getDifficultyMap
 * return null. Weekly packs come from the status database with data.db attached, so status rows
 * can be joined to volumes.
 */
package app.volume;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.ellaria.logic.LogicPack;

import app.db.LogicPackReader;
import puzzle.Level;
import storage.ResolvedStorage;
import storage.StorageResolver;
import storage.VersionStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class VolumeDatabase {
  private static final VolumeDatabase instance = new VolumeDatabase();
  private Context mContext;
  /**
   * Null before init and after close; the data-reading methods test it before use.
   */
  private volatile DataDbHelper mDataDbHelper;

  public static VolumeDatabase getInstance() {
    return instance;
  }

  private VolumeDatabase() {
  }

  /**
   * Attaches the data database to the status database and loads the volumes
   * joined with their status rows.
   */
  private List<LogicPack> queryPacks(Integer volumeId) {
    // Stays null when no row yields a pack or when opening, attaching or querying throws, so
    // callers get null rather than an empty list.
    List<LogicPack> packs = null;

    try ( StatusDbHelper helper = new StatusDbHelper(mContext) ) {
      SQLiteDatabase readableDatabase = helper.getReadableDatabase();
      final String attachStatement =
          SqlQueries.attachDatabaseQuery(mContext.getDatabasePath("data.db").getPath());
      readableDatabase.execSQL(attachStatement);
      String volumeQuery = SqlQueries.getVolumesQuery(volumeId);

      try ( Cursor cursor = readableDatabase.rawQuery(volumeQuery, null) ) {
        cursor.moveToFirst();
        while ( !cursor.isAfterLast() ) {
          LogicPack pack = LogicPackReader.readLogicPack(cursor);
          if ( pack != null ) {
            if ( packs == null ) {
              packs = new ArrayList<>();
            }
            packs.add(pack);
          }
          cursor.moveToNext();
        }
      } catch ( Exception ex ) {
        ex.printStackTrace();
      }
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
    return packs;
  }

  private String currentWeekCode() {
    // The French locale fixes the first day of the week and the minimal days of week one, so
    // WEEK_OF_YEAR follows that rule rather than the device locale.
    Calendar c = Calendar.getInstance(Locale.FRANCE);
    StringBuilder builder = new StringBuilder();
    int weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
    // Pads to two digits: week 7 gives "07", week 23 gives "23".
    if ( weekOfYear < 10 ) {
      builder.append('0');
    }
    builder.append(weekOfYear);
    return builder.toString();
  }

  public void close() {
    mDataDbHelper.close();
    mDataDbHelper = null;
  }

  /**
   * @return A List of all the volumes that are not daily volumes.
   */
  List<LogicPack> getAllPacks() {
    List<LogicPack> packs = new ArrayList<>();
    if ( mDataDbHelper != null ) {
      Cursor cursor = mDataDbHelper.getReadableDatabase()
          .rawQuery(SqlQueries.getNonDailyVolumesQuery(), null);
      cursor.moveToFirst();
      while ( !cursor.isAfterLast() ) {
        LogicPack pack = LogicPackReader.readLogicPack(cursor);
        if ( pack != null ) {
          packs.add(pack);
        }
        cursor.moveToNext();
      }
      cursor.close();
    }
    return packs;
  }

  public SparseArray<Level.Difficulty> getDifficultyMap() {
    if ( mDataDbHelper == null ) {
      return null;
    }
    SparseArray<Level.Difficulty> map = new SparseArray<>();
    Cursor cursor = mDataDbHelper.getReadableDatabase().rawQuery(SqlQueries.getPuzzleIdsQuery(), null);
    // An empty result leaves the cursor after the last row, so an empty map is returned.
    cursor.moveToFirst();
    while ( !cursor.isAfterLast() ) {
      // A missing id column makes the whole result null; a missing difficulty column passes -1 to
      // Level.difficultyOf instead.
      final int idIndex = LogicPackReader.columnIndexOf(cursor, "id");
      if ( idIndex == -1 ) {
        return null;
      }
      int id = cursor.getInt(idIndex);
      final int diffIndex = LogicPackReader.columnIndexOf(cursor, "difficulty");
      int diff;
      if ( diffIndex == -1 ) {
        diff = -1;
      } else {
        diff = cursor.getInt(diffIndex);
      }
      map.append(id, Level.difficultyOf(diff));
      cursor.moveToNext();
    }
    cursor.close();
    return map;
  }

  // The weekly volume id is "100" followed by the two-digit week of the year.
  public List<LogicPack> getCurrentWeekPacks() {
    // Week 7 gives "10007", parsed as volume id 10007 and passed to queryPacks.
    Integer volumeId = Integer.valueOf("100" + currentWeekCode());
    return queryPacks(volumeId);
  }

  @Nullable
  public Level getLevel(int id) {
    Level level = null;
    if ( mDataDbHelper != null ) {
      String puzzleFieldsQuery = SqlQueries.getPuzzleQuery(id);
      Cursor cursor = mDataDbHelper.getReadableDatabase().rawQuery(puzzleFieldsQuery, null);
      // An unknown id gives an empty cursor, and then null.
      if ( cursor.moveToFirst() ) {
        level = LogicPackReader.readLevel(cursor);
      }
      cursor.close();
    }
    return level;
  }

  public void init(Context context) {
    mContext = context;

    String folder = mContext.getDatabasePath("data.db").getParent();
    ResolvedStorage storage = StorageResolver.forContext(mContext).resolve("databases", "data.db", folder);

    VersionStore store = new VersionStore();
    // The version is read for the resolved storage path, not the raw database folder.
    int version = store.readVersion(mContext, storage.getPath());
    mDataDbHelper = new DataDbHelper(mContext, version);
  }

  public void deleteDataDatabase() {
    // Removes data.db through the context, leaving mDataDbHelper as it is.
    mContext.deleteDatabase("data.db");
  }

  public void deleteDataDatabaseFiles() {
    VersionStore store = new VersionStore();
    String folder = mContext.getDatabasePath("data.db").getParent();
    if ( folder == null ) {
      return;
    }
    // Records version -1 for the data.db path VersionStore builds; with no parent folder nothing
    // is written.
    String path = store.buildPath(folder, "data.db");
    store.writeVersion(mContext, -1, path);
  }

  public void deleteStatusDatabase() {
    // Removes the status database, dropping every recorded volume id.
    mContext.deleteDatabase(StatusDbHelper.STATUS_DB_FILE_NAME);
  }
}
