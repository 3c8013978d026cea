/*
 * Maps difficulty values to a sort rank and to a localized label.
 */
package app.puzzle;

import android.content.Context;

import com.solvodor.logicproblems.R;

import puzzle.Level.Difficulty;

public final class PuzzleTextUtils
{
    public static int getDifficultyRank(final Difficulty difficulty)
    {
        // A null difficulty makes the switch throw `NullPointerException`. Values other than the
        // three listed rank 0, the same as easier.
        switch (difficulty)
        {
            case easier:
                return 0;
            case medium:
                return 1;
            case harder:
                return 2;
            default:
                return 0;
        }
    }


    public static String getDifficultyLabel(final Context context, final Difficulty difficulty)
    {
        int resId;

        switch (difficulty)
        {
            // The position of `default` in the switch does not matter; unlisted values return an
            // empty string instead of a label.
            default:
                return "";

            case easier:
                resId = R.string.easy_difficulty_label;
                break;

            case medium:
                resId = R.string.medium_difficulty_label;
                break;

            case harder:
                resId = R.string.hard_difficulty_label;
                break;
        }

        return context.getString(resId);
    }
}
