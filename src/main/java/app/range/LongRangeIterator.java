/*
 * Walks an arithmetic sequence of longs from first to last, inclusive, keeping the same state and
 * stopping rule as the int version.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {
    private boolean hasNext;
    private final long last;
    private long next;
    private final long step;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.last = last;
        boolean notEmpty = true;
        // The range is empty when the step points away from the last element.
        if (step > 0 ? first > last : first < last) {
            notEmpty = false;
        }
        this.hasNext = notEmpty;
        // With nothing to yield, next equals last and hasNext is false, so nextLong throws
        // immediately.
        this.next = notEmpty ? first : last;
    }

    @Override 
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override 
    public long nextLong() {
        long value = this.next;
        // The sequence stops only when a value equals last exactly; for first 10, last 4 and step
        // -3 it returns 10, 7 and 4.
        if (value == this.last) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }
}
