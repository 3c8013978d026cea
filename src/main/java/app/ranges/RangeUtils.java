/*
 * Exposes RangeHelpers' static min, max, downTo and until through public methods of the same
 * signature, each of which delegates straight to the package-private class.
 */
package app.ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class RangeUtils extends RangeHelpers {

    public static int max(int a, int b) {
        return RangeHelpers.max(a, b);
    }

    public static long max(long a, long b) {
        return RangeHelpers.max(a, b);
    }

    public static int min(int a, int b) {
        return RangeHelpers.min(a, b);
    }

    public static long min(long a, long b) {
        return RangeHelpers.min(a, b);
    }

    public static IntProgression downTo(int from, int to) {
        return RangeHelpers.downTo(from, to);
    }

    public static IntRange until(int from, int to) {
        return RangeHelpers.until(from, to);
    }
}
