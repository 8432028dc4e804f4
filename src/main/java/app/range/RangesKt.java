/*
 * Gives Java callers plain static names for Kotlin range helpers: lower and upper bounds,
 * clamping, descending progressions, re-stepping and half-open ranges.
 */
package app.range;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

/**
 * Static entry points that forward each call unchanged to kotlin.ranges.RangesKt with the same arguments.
 */
public abstract class RangesKt {
    /**
     * Returns bound when value is below it, so maxInt(3, 5) gives 5 and maxInt(7, 5) gives 7.
     */
    public static int maxInt(int value, int bound) {
        return kotlin.ranges.RangesKt.coerceAtLeast(value, bound);
    }

    public static long maxLong(long value, long bound) {
        return kotlin.ranges.RangesKt.coerceAtLeast(value, bound);
    }

    /**
     * Returns bound when value exceeds it, so minInt(7, 5) gives 5.
     */
    public static int minInt(int value, int bound) {
        return kotlin.ranges.RangesKt.coerceAtMost(value, bound);
    }

    public static long minLong(long value, long bound) {
        return kotlin.ranges.RangesKt.coerceAtMost(value, bound);
    }

    /**
     * clampInt(12, 0, 10) gives 10 and clampInt(-4, 0, 10) gives 0; Kotlin throws
     * IllegalArgumentException when min is greater than max.
     */
    public static int clampInt(int value, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }

    /**
     * Returns the IntProgression built by kotlin.ranges.RangesKt.downTo.
     */
    public static IntProgression downTo(int from, int to) {
        return kotlin.ranges.RangesKt.downTo(from, to);
    }

    /**
     * Kotlin rejects a step that is zero or negative with IllegalArgumentException.
     */
    public static IntProgression stepOf(IntProgression range, int step) {
        return kotlin.ranges.RangesKt.step(range, step);
    }

    /**
     * Returns the IntRange built by kotlin.ranges.RangesKt.until.
     */
    public static IntRange until(int from, int to) {
        // The upper end is excluded, so until(0, 3) covers 0, 1 and 2.
        return kotlin.ranges.RangesKt.until(from, to);
    }
}
