/*
 * Derives a device identifier once per process and keeps it in a static cache. The UUID's first
 * half is the hash of ANDROID_ID, or of a random UUID saved in preferences when ANDROID_ID is
 * missing or empty; the second half mixes hashes of the build fingerprint and serial.
 */
package com.sylemex.shadow.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.sylemex.shadow.core.utils.helper.PreferencesHelper
import java.util.UUID

object UuidManager {

    private const val KEY_DEVICE_RANDOM_UUID = "key_device_random_uuid"

    private var sUuidCache: String? = null

    @SuppressLint("HardwareIds")
    @Suppress("DEPRECATION")
    fun getUuid(context: Context): String? {
        if (TextUtils.isEmpty(sUuidCache)) {
            val fingerprint = Build.FINGERPRINT
            val serial = Build.SERIAL
            val androidId =  Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val salt = if (androidId == null || TextUtils.isEmpty(androidId)) {
                val preferencesHelper = PreferencesHelper(context)
                var random = preferencesHelper.getString(KEY_DEVICE_RANDOM_UUID, "")
                if (TextUtils.isEmpty(random)) {
                    random = UUID.randomUUID().toString()
                    // Saved so later processes reuse this salt and rebuild the same identifier.
                    preferencesHelper.putString(KEY_DEVICE_RANDOM_UUID, random)
                }
                random
            } else {
                androidId
            }

            // Int hashes are sign-extended, so a negative hash fills the upper 32 bits with ones.
            val l1: Long = salt.hashCode().toLong()
            // Fingerprint hash in the high 32 bits, serial hash OR-ed in
            val l2: Long = serial.hashCode().toLong() or (fingerprint.hashCode().toLong() shl 32)
            sUuidCache = UUID(l1, l2).toString()
        }
        return sUuidCache
    }
}
