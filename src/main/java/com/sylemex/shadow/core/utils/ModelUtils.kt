/*
 * Builds device description strings from Build: a model string made of the capitalised brand and
 * the model, and a semicolon-separated agent string with platform, ABI, model, SDK level and app
 * version.
 */
package com.sylemex.shadow.core.utils

import android.os.Build
import android.text.TextUtils
import java.util.Locale

object ModelUtils {
    val modelString: String
        get() {
            var deviceBrand: String = Build.BRAND
            // Only the first letter is upper-cased. Brand xyz with model A1 gives Xyz A1, and an
            // empty brand becomes Unknown.
            deviceBrand = if (!TextUtils.isEmpty(deviceBrand)) {
                var firstLetter = deviceBrand[0].toString()
                firstLetter = firstLetter.uppercase(Locale.ROOT)
                firstLetter + deviceBrand.substring(1)
            } else {
                "Unknown"
            }
            val model: String = Build.MODEL
            return String.format("%s %s", deviceBrand, model)
        }

    fun getShadowAgent(applicationConfiguration: ApplicationConfiguration): String {
        val platform: String = Constants.ANDROID
        // The first supported ABI, which is the device's preferred one.
        val arch: String = Build.SUPPORTED_ABIS[0]
        val device: String = modelString
        val system: String = Build.VERSION.SDK_INT.toString()
        val systemNumber: String = Build.VERSION.SDK_INT.toString()
        // On SDK 33 this gives Android;arm64-v8a;Xyz A1;33(33);name#code. The SDK level appears
        // twice because system and systemNumber hold the same value.
        return "$platform;$arch;$device;$system($systemNumber);${applicationConfiguration.versionName}#${applicationConfiguration.versionCode}"
    }
}
