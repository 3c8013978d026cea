package app.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

public final class AccessUtils
{
    /**
     * This version has no row lock, so volume rows are never made selectable.
     */
    public static boolean isLockEnabled(final Context context)
    {
        return false;
    }


    /**
     * Nothing in this version records an unlock, so it never reports one.
     */
    public static boolean isUnlocked(final Context context)
    {
        return false;
    }


    /**
     * A null negative text leaves the dialog with the positive button only.
     */
    public static void showDialog(final Context context, final String message, final String positiveText,
                                  final DialogInterface.OnClickListener positive, final String negativeText,
                                  final DialogInterface.OnClickListener negative)
    {
        // The appcompat builder needs a context with an AppCompat theme, in practice an Activity.
        // show() both creates and displays the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .show();
    }


    /**
     * Size and density as the activity's resources report them for the current configuration.
     */
    public static DisplayMetrics getDisplayMetrics(final Activity activity)
    {
        return activity.getResources().getDisplayMetrics();
    }
}
