package app.headers

import ec.d_2
import qb.v_2
import java.io.EOFException

/**
 * Reads blocks of header lines from [source].
 */
class HeaderReader constructor(private val source: d_2) {
    private var limit = HEADER_LIMIT.toLong()

    /**
     * Reads lines up to the first empty one and returns them as a [v_2].
     */
    @Throws(EOFException::class)
    fun readHeaders(): v_2 {
        val result = v_2.a_2()
        while (true) {
            val line = this.readLine()
            // The empty line ends the block and is not added.
            if (line.isEmpty()) break
            result.c(line)
        }
        return result.e()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.Q(limit)

        // The budget is never reset, so every line read by this reader draws from one shared
        // limit.
        limit -= line.length

        return line
    }

    companion object {
        // Read budget shared by all header lines.
        private const val HEADER_LIMIT = 256 * 1024
    }
}
