/*
 * Records which volumes have a status row and migrates old per-pack files. When the status table
 * is empty, each non-daily pack gets a status row if its iapkey is empty or it already exists as a
 * directory, and its entry in the files folder is then deleted.
 */
package app.volume;

import android.content.Context;
import android.text.TextUtils;

import com.ellaria.logic.LogicPack;

import app.puzzle.Logger;

import java.io.File;
import java.util.List;

public final class VolumeStatusUtil {
  public static File getPackFile(Context c, LogicPack pack) {
    // A pack with id 42 maps to "<files dir>/42".
    String filePath = c.getFilesDir().getAbsolutePath() + File.separator + pack.id();
    return new File(filePath);
  }

  public static boolean isVolumeStatusSet(Context context, int volumeId) {
    return StatusDbHelper.hasStatus(context, volumeId);
  }

  public static void checkOldStatus(Context context) {
    try {
      if ( !StatusDbHelper.hasAnyStatus(context) ) {
        List<LogicPack> packParts = VolumeDatabase.getInstance().getAllPacks();
        removeObsoleteFiles(context, packParts);
      }
    } catch ( Exception ex ) {
      // Any exception is logged by its message and stops the remaining packs.
      Logger.log("VolumeStatus.checkOldStatus", ex.getMessage(), "");
    }
  }

  public static void recordStatus(Context context, int id) {
    StatusDbHelper.insertStatus(context, id);
  }

  public static void removeObsoleteFiles(Context context, List<LogicPack> packParts) {
    for ( LogicPack pack : packParts ) {
      final File packFile = getPackFile(context, pack);
      if ( TextUtils.isEmpty(pack.iapkey()) ||
           (packFile.exists() && packFile.isDirectory()) ) {
        recordStatus(context, pack.id());
      }
      if ( packFile.exists() ) {
        // File.delete fails on a non-empty directory; that case is only logged.
        boolean deleted = packFile.delete();
        if ( !deleted ) {
          Logger.log("VolumeStatus.checkOldStatus", "Cannot delete file: ", packFile.getAbsolutePath());
        }
      }
    }
  }
}
