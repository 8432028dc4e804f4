/*
 * Hands out the internal buffer without copying; only its first size() bytes hold written data.
 */
package app.streams

import java.io.ByteArrayOutputStream

internal class ExposedByteArrayStream(size: Int) : ByteArrayOutputStream(size) {
        fun buffer(): ByteArray {
            return buf
        }
    }
