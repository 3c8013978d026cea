/*
 * Holds package-private static min and max helpers plus builders for Kotlin integer ranges, which
 * RangeUtils exposes publicly.
 */
package app.ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

class RangeHelpers extends RangeBase {

    public static int max(int a, int b) {
        return a < b ? b : a;
    }

    public static long max(long a, long b) {
        return a < b ? b : a;
    }

    public static int min(int a, int b) {
        return a > b ? b : a;
    }

    public static long min(long a, long b) {
        return a > b ? b : a;
    }

    public static IntProgression downTo(int from, int to) {
        // Counts down by one with both ends included: downTo(5, 2) gives 5, 4, 3, 2.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntRange until(int from, int to) {
        // Here to - 1 would wrap around to Integer.MAX_VALUE, so the empty range is returned
        // instead. Otherwise until(0, 3) covers 0 to 2.
        if (to <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(from, to - 1);
    }
}
