/*
 * Returns a new list holding the given levels in the order chosen by `sortType`, leaving the
 * caller's list unchanged. Types 1 and 2 sort by difficulty rank, ascending or descending. Type 0
 * sorts by a key built from story id, puzzle index and puzzle id. Type 3 and any other value
 * shuffle instead. `Collections.sort` is stable, so levels with equal keys keep their input order.
 */
package app.puzzle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import app.entry.DifficultyLevel;

public final class ListSorter
{
    // 0 = story order, 1 = easy puzzles first, 2 = hard puzzles first, otherwise random
    public static List<DifficultyLevel> sortPuzzles(final List<DifficultyLevel> levels, final int sortType)
    {
        // Working on a copy means sorting or shuffling never reorders the caller's list.
        final List<DifficultyLevel> resultsList = new ArrayList<>();
        resultsList.addAll(levels);

        Comparator<DifficultyLevel> sortComparator;
        switch (sortType)
        {
            case 1:
                sortComparator = new Comparator<DifficultyLevel>()
                {
                    @Override
                    public int compare(final DifficultyLevel level1, final DifficultyLevel level2)
                    {
                        // Ranks come from `getDifficultyRank`: easier 0, medium 1, harder 2, and
                        // any other value 0, so those tie with easier.
                        return Integer.compare(PuzzleTextUtils.getDifficultyRank(level1.getDifficulty()), PuzzleTextUtils.getDifficultyRank(level2.getDifficulty()));
                    }
                };
                break;

            case 2:
                sortComparator = new Comparator<DifficultyLevel>()
                {
                    @Override
                    public int compare(final DifficultyLevel level1, final DifficultyLevel level2)
                    {
                        // The arguments are swapped to reverse the order, putting rank 2 first.
                        return Integer.compare(PuzzleTextUtils.getDifficultyRank(level2.getDifficulty()), PuzzleTextUtils.getDifficultyRank(level1.getDifficulty()));
                    }
                };
                break;

            case 0:
                sortComparator = new Comparator<DifficultyLevel>()
                {
                    @Override
                    public int compare(final DifficultyLevel level1, final DifficultyLevel level2)
                    {
                        // Example: story 2, index 3, id 45 gives 3*10000 + 4*100 + 45 = 30445.
                        // Ordering follows story, then index, then id only while id < 100 and
                        // index + 1 < 100; larger values spill into the next digit group.
                        final Integer key1 = (level1.getStoryId() + 1) * 10000 + (level1.getPuzzleIndex() + 1) * 100 + level1.getPuzzleId();
                        final Integer key2 = (level2.getStoryId() + 1) * 10000 + (level2.getPuzzleIndex() + 1) * 100 + level2.getPuzzleId();
                        return key1.compareTo(key2);
                    }
                };
                break;

            case 3:
                // The list is shuffled twice with a new `Random` each time; case 3 behaves exactly
                // like the default.
                Collections.shuffle(resultsList, new Random());
                Collections.shuffle(resultsList, new Random());
                return resultsList;

            default:
                Collections.shuffle(resultsList, new Random());
                Collections.shuffle(resultsList, new Random());
                return resultsList;
        }

        Collections.sort(resultsList, sortComparator);
        return resultsList;
    }
}
