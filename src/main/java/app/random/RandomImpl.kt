/*
 * Gives each thread its own java.util.Random through a ThreadLocal, created on that thread's first
 * access.
 */
package app.random

import java.util.Random

class RandomImpl : JavaBackedRandom() {
    private val implStorage = ImplStorage()

    override val random: Random
        get() = implStorage.get()

    // Keeps one java.util.Random per thread
    private class ImplStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }
}
