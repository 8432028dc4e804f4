/*
 * Walks an arithmetic sequence of ints from first to last, both included, adding step after each
 * value. The field hasNext records whether the final value is still due, and next holds the value
 * the coming nextInt call returns.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private boolean hasNext;
    private final int last;
    private int next;
    private final int step;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean notEmpty = true;
        // The range is empty when the step points away from the last element.
        if (step > 0 ? first > last : first < last) {
            notEmpty = false;
        }
        this.hasNext = notEmpty;
        // An empty range parks next on last, so the first nextInt call takes the last-value branch
        // with hasNext already false and throws.
        this.next = notEmpty ? first : last;
    }

    @Override 
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override 
    public int nextInt() {
        int value = this.next;
        // Reaching last ends the walk; for first 1, last 3 and step 1 the calls return 1, 2 and 3,
        // and a fourth call throws.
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
