/*
 * Picks the next puzzle to offer. It walks every pack that can be played and is not a daily
 * volume, and gathers each puzzle with status 0 that has an entry in the `VolumeDatabase`
 * difficulty map. It then orders them with `ListSorter` by `sortType` and returns the first, or
 * null when none qualify. `getSortTypes` loads one of two string arrays of sort-type labels.
 */
package app.puzzle;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.ellaria.logic.LogicPack;
import com.ellaria.logic.LogicPackCollection;
import com.ellaria.logic.LogicPacks;
import com.solvodor.logicproblems.R;

import java.util.ArrayList;
import java.util.List;

import app.entry.DifficultyLevel;
import app.volume.VolumeDatabase;
import puzzle.Level.Difficulty;

public final class PuzzleSelector
{
    public static DifficultyLevel selectNextPuzzle(final Context context, final int sortType)
    {
        final List<DifficultyLevel> puzzlesToSort = new ArrayList<>();
        final LogicPackCollection packs = LogicPacks.getCollection();
        final SparseArray<Difficulty> difficultyMap = VolumeDatabase.getInstance().getDifficultyMap();

        for (int packIndex = 0; packIndex < packs.size(); packIndex ++)
        {
            final LogicPack pack = packs.getPack(packIndex);

            if (pack.canPlay(context) && !pack.dailyVolume())
            {
                for (int subIndex = 0; subIndex < pack.puzzleIds().length; subIndex ++)
                {
                    final int puzzleId = pack.puzzleIds()[subIndex];
                    // Status comes from the "puzzle_status" prefs; 0 is also returned for puzzles
                    // never saved.
                    final int status = PuzzleProgress.getStatus(context, puzzleId);

                    // not started yet
                    if (status == 0)
                    {
                        final Difficulty difficulty = difficultyMap.get(puzzleId);

                        // Puzzles without a difficulty entry are skipped and never offered.
                        if (difficulty != null)
                        {
                            final DifficultyLevel entry = new DifficultyLevel(
                                puzzleId,
                                difficulty,
                                packIndex,
                                -1,
                                subIndex,
                                subIndex + 1
                            );

                            puzzlesToSort.add(entry);
                        }
                    }
                }
            }
        }

        if (puzzlesToSort.isEmpty())
        {
            return null;
        }
        
        // Example: type 1 yields an easiest unplayed puzzle; type 3 or an unknown type yields a
        // random one.
        final List<DifficultyLevel> sortedList = ListSorter.sortPuzzles(puzzlesToSort, sortType);
        return sortedList.get(0);
    }


    public static String[] getSortTypes(final Context context, final boolean withDifficulties)
    {
        final Resources resources = context.getResources();

        // The flag picks between two string-array resources.
        return resources.getStringArray(withDifficulties
            ? R.array.play_orders_with_difficulties_sort_types
            : R.array.play_orders_without_difficulties_sort_types
        );
    }
}
