/*
 * Converts raw cursor pixel bytes into an ARGB_8888 bitmap and scales such a bitmap. On bad input
 * or a creation error, each function logs to Timber and returns null instead of throwing.
 */
package com.sylemex.shadow.core.utils

import android.graphics.Bitmap
import timber.log.Timber
import java.nio.ByteBuffer
import java.nio.ByteOrder

object CursorUtil {

    fun getBitmap(pixels: ByteArray?, width: Int, height: Int, bitmapRowBytes: Int): Bitmap? {
        // bitmapRowBytes is the width plus any padding bytes in the actual array
        if (pixels != null && width > 0 && height > 0) {
            // The bytes are read as 32-bit ints in the device's native byte order, one int per
            // pixel. A trailing group of fewer than four bytes is dropped.
            val intBuffer =
                ByteBuffer.wrap(pixels).order(ByteOrder.nativeOrder()).asIntBuffer()
            val intArray = IntArray(intBuffer.remaining())
            intBuffer[intArray]
            return try {
                // The stride is bitmapRowBytes / 4 pixels. A width of 30 with 128 row bytes gives
                // a stride of 32, which skips 2 padding pixels per row. A stride below the width
                // or a too-short array makes this throw, and the catch turns that into null.
                Bitmap.createBitmap(
                    intArray,
                    0,
                    bitmapRowBytes / 4,
                    width,
                    height,
                    Bitmap.Config.ARGB_8888
                )
            } catch (e: Exception) {
                Timber.d(e, "Could not create cursor bitmap")
                null
            }
        }
        // Reached only when the pixels are null or a size is not positive. Both the success path
        // and the exception path return earlier.
        Timber.w("Could not create cursor bitmap")
        return null
    }

    fun getScaledBitmap(
        bitmap: Bitmap,
        width: Int,
        height: Int,
        scaleW: Float,
        scaleH: Float
    ): Bitmap? {
        return try {
            // The target size is truncated to Int, so 32 * 1.5 gives 48. A result of 0 makes this
            // throw, which yields null. Filtering is off, so pixel edges stay hard.
            Bitmap.createScaledBitmap(
                bitmap,
                (width * scaleW).toInt(),
                (height * scaleH).toInt(),
                false
            )
        } catch (e: Exception) {
            Timber.d(e, "Could not create cursor bitmap")
            null
        }
    }
}
