/*
 * Opens the bundled data database through SQLiteOpenHelper. Before that, it copies the file out of
 * the assets whenever the caller's version differs from DATA_VERSION or the file is absent.
 * StorageResolver supplies both the asset path and the target path, and VersionStore records the
 * version after a copy. onCreate and onUpgrade do nothing, since the schema comes with the copied
 * file.
 */
package app.volume;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.puzzle.Logger;
import storage.ResolvedStorage;
import storage.StorageResolver;
import storage.VersionStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The read-only data database: assets/databases/data.db, copied into the databases folder when it
 * is missing or the installed copy has another version than the bundled one.
 */
class DataDbHelper extends SQLiteOpenHelper {
  static final String DATA_DB_FILE_NAME = "data.db";
  static final int DATA_VERSION = 1;

  DataDbHelper(Context context, int version) {
    // The helper is always given DATA_VERSION, not the caller's version, so it never sees an
    // upgrade of its own.
    super(context, DATA_DB_FILE_NAME, null, DATA_VERSION);
    File target = context.getDatabasePath(DATA_DB_FILE_NAME);
    ResolvedStorage storage = StorageResolver.forContext(context).resolve("databases", DATA_DB_FILE_NAME, target.getParent());
    // For example, a caller passing 0 while DATA_VERSION is 1 deletes the installed file and
    // copies it again.
    if ( version != DATA_VERSION || !target.exists() ) {
      context.deleteDatabase(DATA_DB_FILE_NAME);
      target.getParentFile().mkdirs();
      try ( InputStream in = context.getAssets().open(storage.getAssetPath());
            OutputStream out = new FileOutputStream(storage.getPath()) ) {
        byte[] buffer = new byte[8192];
        int n;
        while ( (n = in.read(buffer)) > 0 ) {
          out.write(buffer, 0, n);
        }
        // The version is recorded only after the whole copy loop has run. On an IOException only a
        // log entry is written, and construction goes on.
        new VersionStore().writeVersion(context, DATA_VERSION, storage.getPath());
      } catch ( IOException ex ) {
        Logger.logError("DataDbHelper", "Cannot copy data.db", ex.getMessage());
      }
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
