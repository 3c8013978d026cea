/*
 * Writes every message to Logcat at debug level under the tag "AnalyticsWrapper". Category, action
 * and label are formatted as "category: action -> label", and errors get an "ERROR: " prefix.
 */
package app.puzzle;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public final class Logger
{
    public static void logError(final String category, final String action, final String label)
    {
        Log.d("AnalyticsWrapper","ERROR: " + category + ": " + TextUtils.concat(action, " -> ", label).toString());
    }


    public static void logDebug(final String message)
    {
        Log.d("AnalyticsWrapper", message);
    }


    public static void log(final String category, final String action, final String label)
    {
        Log.d("AnalyticsWrapper", category + ": " + TextUtils.concat(action, " -> ", label).toString());
    }


    public static void logEvent(final String event)
    {
        logDebug(event);
    }


    public static void logEvent(final String event, final Map<String, String> params)
    {
        // Entries are joined as "key -> value" separated by ';', after the event and '-'. Example:
        // "win" with {time=30} gives "win-time -> 30". An empty map gives "win-", and entry order
        // follows the map's iteration.
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> value : params.entrySet())
        {
            if (!TextUtils.isEmpty(sb))
            {
                sb.append(';');
            }
            sb.append(TextUtils.concat(value.getKey(), " -> ", value.getValue()));
        }

        final String message = event + "-" + sb.toString();
        logDebug(message);
    }
}
