package app.range;

/**
 * Static entry points that forward each call unchanged to RangesBase with the same arguments.
 */
public abstract class RangesKt extends RangesBase {
    public static int maxInt(int value, int bound) {
        return RangesBase.maxInt(value, bound);
    }

    public static long maxLong(long value, long bound) {
        return RangesBase.maxLong(value, bound);
    }

    public static int minInt(int value, int bound) {
        return RangesBase.minInt(value, bound);
    }

    public static long minLong(long value, long bound) {
        return RangesBase.minLong(value, bound);
    }

    public static int clampInt(int value, int min, int max) {
        return RangesBase.clampInt(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return RangesBase.clampLong(value, min, max);
    }

    /**
     * Returns the DpadKey built by RangesBase.downTo.
     */
    public static DpadKey downTo(int from, int to) {
        return RangesBase.downTo(from, to);
    }

    public static DpadKey stepOf(DpadKey range, int step) {
        return RangesBase.stepOf(range, step);
    }

    /**
     * Returns the IntRange built by RangesBase.until.
     */
    public static IntRange until(int from, int to) {
        return RangesBase.until(from, to);
    }
}
