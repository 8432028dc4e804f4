/*
 * Sends Kotlin's suppressed-exception recording to Throwable.addSuppressed when the Android SDK
 * level, read by reflection, is at least 19 or unknown. Otherwise it falls back to the inherited
 * implementation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.compat

import kotlin.internal.PlatformImplementations

internal open class SuppressedCompat : PlatformImplementations() {
    private val sdkInt: Int?
        get() = SdkIntHolder.SDK_INT

    private fun isAtLeastSdk(i: Int): Boolean {
        val sdkInt = sdkInt
        // A null level, as off Android or after a failed lookup, counts as meeting every
        // threshold.
        return sdkInt == null || sdkInt >= i
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    private object SdkIntHolder {
        /**
         * Resolved once, when the holder is first touched; a lookup failure, a non-Int value or a
         * level of zero or below yields null.
         */
        val SDK_INT: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
                    .let { if (it is Int) it else null }
                    ?.takeUnless { it <= 0 }
        }.getOrNull()
    }
}
