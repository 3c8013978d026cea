/*
 * Static wrappers over one private `SharedPreferences` file. Each getter returns `defaultValue`
 * when the key is absent, and each setter saves with `apply`.
 */
package app.puzzle;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvodor.logicproblems.R;

public abstract class PrefUtils
{
    private static SharedPreferences getPrefs(final Context context)
    {
        // The file name is the `app_name` string resource, so a different value of that string for
        // the current locale reads a different file.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }


    public static boolean getBoolean(final Context context, final String key, final boolean defaultValue)
    {
        return getPrefs(context).getBoolean(key, defaultValue);
    }


    public static void putBoolean(final Context context, final String key, final boolean value)
    {
        // `apply` updates the in-memory prefs at once and writes to disk in the background, so an
        // immediate get sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }


    public static float getFloat(final Context context, final String key, final float defaultValue)
    {
        return getPrefs(context).getFloat(key, defaultValue);
    }


    public static void putFloat(final Context context, final String key, final float value)
    {
        getPrefs(context).edit().putFloat(key, value).apply();
    }


    public static int getInt(final Context context, final String key, final int defaultValue)
    {
        return getPrefs(context).getInt(key, defaultValue);
    }


    public static void putInt(final Context context, final String key, final int value)
    {
        getPrefs(context).edit().putInt(key, value).apply();
    }
}
