package storage;

import android.content.Context;

import java.io.File;

/**
 * Version of each installed copy of a bundled file, keyed by its path; 0 when never installed.
 */
public final class VersionStore {
  private static final String PREFS = "storage_versions";

  public int readVersion(Context context, String path) {
    // A path never written reads as 0, the never-installed value.
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(path, 0);
  }

  public void writeVersion(Context context, int version, String path) {
    // commit() writes synchronously, so the version is stored before this returns.
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(path, version).commit();
  }

  /**
   * The result has to match the path used as the version key, or reads fall back to 0.
   */
  public String buildPath(String folder, String name) {
    return folder + File.separator + name;
  }
}
