/*
 * Yields start, start + step and so on as a Kotlin IntIterator, and stops after returning a value
 * equal to end.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {

    private final int step;
    private final int end;
    private int nextValue;
    private boolean pending;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;

        // The iterator starts empty when start is already past end in the step's direction, for
        // example start 5, end 1, step 1.
        boolean hasNext = step > 0 ? start <= end : start >= end;
        this.pending = hasNext;
        this.nextValue = hasNext ? start : end;
    }

    @Override
    public boolean hasNext() {
        return pending;
    }

    @Override
    public int nextInt() {
        int value = nextValue;
        // The end value is returned once and then pending is cleared, so any later call throws.
        if (value == end) {
            if (!pending) throw new NoSuchElementException();
            pending = false;
        } else {
            nextValue = value + step;
        }
        return value;
    }
}
