package app.puzzle;

import java.util.Locale;

/** Formats a duration in seconds as m:ss, or h:mm:ss from an hour up. */
public final class TimeFormatter {
    /**
     * Example: 3725 gives 1:02:05 and 65 gives 1:05.
     */
    public static String formatTime(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }
}
