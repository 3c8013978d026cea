/*
 * Manages the "status" SQLite database, whose single volumeStatus table records volume ids and is
 * created on first open. Each static helper opens its own connection and closes it in a finally
 * block, so callers hold no open handle between calls.
 */
package app.volume;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

class StatusDbHelper extends SQLiteOpenHelper {
  StatusDbHelper(Context context) {
    super(context, STATUS_DB_FILE_NAME, null, 1);
  }

  static final String STATUS_DB_FILE_NAME = "status";

  /**
   * volumeId is the table's primary key, so inserting an id already present fails and
   * SQLiteStatement.executeInsert throws.
   */
  static void insertStatus(Context context, int volumeId) {
    StatusDbHelper helper = new StatusDbHelper(context);
    try {
      SQLiteDatabase writableDatabase = helper.getWritableDatabase();
      if ( writableDatabase != null && writableDatabase.isOpen() ) {
        SQLiteStatement statement = writableDatabase.compileStatement(SqlQueries.insertVolumeStatusQuery(volumeId));
        if ( statement != null ) {
          statement.executeInsert();
        }
      }
    } finally {
      helper.close();
    }
  }

  static boolean hasAnyStatus(Context context) {
    StatusDbHelper helper = new StatusDbHelper(context);
    try {
      SQLiteDatabase readableDatabase = helper.getReadableDatabase();
      if ( readableDatabase != null && readableDatabase.isOpen() ) {
        SQLiteStatement statement = readableDatabase.compileStatement(SqlQueries.countAllVolumeStatusQuery());
        // True once the table holds one or more rows; a database that cannot be opened reads as
        // false.
        return (statement != null && statement.simpleQueryForLong() >= 1);
      }
    } finally {
      helper.close();
    }
    return false;
  }

  static boolean hasStatus(Context context, int volumeId) {
    StatusDbHelper helper = new StatusDbHelper(context);
    try {
      SQLiteDatabase readableDatabase = helper.getReadableDatabase();
      if ( readableDatabase != null && readableDatabase.isOpen() ) {
        SQLiteStatement statement = readableDatabase.compileStatement(SqlQueries.countVolumeStatusQuery(volumeId));
        // Because volumeId is the primary key the count is 0 or 1, so this is true exactly when
        // the id was recorded.
        return (statement != null && 1L == statement.simpleQueryForLong());
      }
    } finally {
      helper.close();
    }
    return false;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(SqlQueries.createVolumeStatusTableQuery());
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
