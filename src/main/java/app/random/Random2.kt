package app.random

import platform.Platform
import java.io.Serializable

/**
 * A source of random numbers.
 *
 * The [Default] companion object delegates every call to the platform's default implementation.
 */
abstract class Random2 {
    /**
     * Returns an `Int` random number, uniformly distributed between [from] (inclusive) and [until] (exclusive).
     *
     * The lower bound [from] is inclusive and the upper bound is exclusive.
     */
    open fun nextIntInRange(from: Int, until: Int): Int {
        RandomMath.checkRange(from, until)
        val n = until - from

        // n wraps to Int.MIN_VALUE when the span is exactly 2^31, e.g. from = Int.MIN_VALUE and
        // until = 0. That span is still a power of two.
        if (n > 0 || n == Int.MIN_VALUE) {
            if ((n and -n) == n) { // n is a power of 2
                return from + nextBits(RandomMath.log2(n))
            }

            var bits: Int
            var value: Int
            // ushr 1 keeps bits non-negative. The loop rejects draws in the last partial block of
            // n, where the sum overflows, so the modulo stays unbiased.
            do {
                bits = nextRawInt() ushr 1
                value = bits % n
            } while (bits - value + (n - 1) < 0)
            return from + value
        }

        // The span exceeds Int.MAX_VALUE, so each raw draw lands in range with probability above
        // one half.
        while (true) {
            val rnd = nextRawInt()
            if (rnd in from until until)
                return rnd
        }
    }

    /**
     * Returns an `Int` random number
     */
    abstract fun nextRawInt(): Int;

    /**
     * Returns an `Int` random number of [bitCount] bits.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * The default random number generator.
     */
    companion object Default : Random2(), Serializable {
        /**
         * The platform implementation that all calls are delegated to.
         */
        private val implementation = Platform.defaultRandom()

        override fun nextBits(bitCount: Int) = implementation.nextBits(bitCount)

        override fun nextRawInt() = implementation.nextRawInt()

        override fun nextIntInRange(from: Int, until: Int) = implementation.nextIntInRange(from, until)
    }
}
