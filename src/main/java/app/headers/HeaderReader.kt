@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.headers

import okhttp3.Headers
import okio.BufferedSource
import java.io.EOFException

/**
 * Reads blocks of header lines from [source].
 */
class HeaderReader constructor(private val source: BufferedSource) {
    private var limit = HEADER_LIMIT.toLong()

    /**
     * Reads lines up to the first empty one and returns them as a [Headers].
     */
    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val result = Headers.Builder()
        while (true) {
            val line = this.readLine()
            // The empty line ends the block and is not added.
            if (line.isEmpty()) break
            result.addLenient(line)
        }
        return result.build()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.readUtf8LineStrict(limit)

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
