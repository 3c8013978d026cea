/*
 * Deletes saved puzzle state files and their progress records, either for every puzzle or for one
 * pack's puzzles. The class lock keeps two erases from running at once.
 */
package app.volume;

import android.content.Context;

import com.ellaria.logic.LogicPack;

import app.puzzle.FileUtils;
import app.puzzle.PuzzleProgress;

import java.io.File;

public final class SaveFileCleaner {
  private SaveFileCleaner() {
  }

  public static void eraseSaveData(Context context, LogicPack pack) {
    synchronized ( SaveFileCleaner.class ) {
      // A null pack means erase everything: each file in the files folder whose absolute path
      // contains ".sta" or ".st4" is deleted, then all progress is cleared.
      if ( pack == null ) {
        File rootFolder = context.getFilesDir();
        File[] fileCache = rootFolder.listFiles();
        if ( fileCache != null ) {
          for ( File file : fileCache ) {
            String filePath = file.getAbsolutePath();
            if ( filePath.contains(".sta") || filePath.contains(".st4") ) {
              FileUtils.deleteOrLog(file, "eraseUserData");
            }
          }
        }
        PuzzleProgress.clearAll(context);
      } else {
        final int[] puzzleIds = pack.puzzleIds();
        for ( int puzzleId : puzzleIds ) {
          String solutionName = PuzzleProgress.pad(puzzleId);
          final File saveFile = new File(context.getFilesDir() + File.separator + solutionName + ".sta");
          // Status is cleared only for puzzles that had a save file, named from PuzzleProgress.pad
          // of the id plus ".sta".
          if ( saveFile.exists() ) {
            FileUtils.deleteOrLog(saveFile, "eraseUserData");
            PuzzleProgress.clearStatus(context, puzzleId);
          }
        }
      }
    }
  }
}
