/*
 * Builds a multi-line plain-text report about the app and device. It starts with the app label and
 * a fixed version line, then adds Build fields (manufacturer, model, OS version, hardware, ABIs),
 * with SoC fields only where the API level supports them. Display details come last and combine
 * the system default display with a resolution from InternalDisplayManager. The report is returned
 * as one string with newline-terminated lines.
 */
package app.util2

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.Size
import android.view.Display
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager

class SystemInfoProvider(
        private val context: Context,
        private val internalDisplayManager: InternalDisplayManager
) {
    fun buildDeviceInfo(): String {
        val info = StringBuilder().apply {
            append("${context.applicationInfo.loadLabel(context.packageManager)} v3.19.4-BETA (319041) (release)\n")

            append("Manufacturer: ${Build.MANUFACTURER}\n")
            append("Brand: ${Build.BRAND}\n")
            append("Model: ${Build.MODEL}\n")
            append("Product: ${Build.PRODUCT}\n")

            append("Android version: ${Build.VERSION.RELEASE}\n")
            append("Android SDK: ${Build.VERSION.SDK_INT}\n")
            append("Android image ID: ${Build.ID}\n")

            append("Board: ${Build.BOARD}\n")
            append("Hardware: ${Build.HARDWARE}\n")

            // joinToString uses its default ", " separator.
            append("Supported ABIs: ${Build.SUPPORTED_ABIS.joinToString()}\n")

            // SOC_MANUFACTURER and SOC_MODEL exist only from API 31 (S), so older devices skip
            // these two lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                append("SoC manufacturer: ${Build.SOC_MANUFACTURER}\n")
                append("SoC model: ${Build.SOC_MODEL}\n")
            }

            // The DISPLAY_SERVICE result is cast directly to DisplayManager.
            val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            // This return is non-local from the inline apply block. Without a default display,
            // buildDeviceInfo returns the text built so far and omits every display line.
            display ?: return toString()

            // The last entry of the primary display's available resolutions is reported. An empty
            // list gives null, which leads to the "not found" line.
            val desktopResolution: Size? = internalDisplayManager.getAvailableResolutions(InternalDisplay.PRIMARY).lastOrNull()

            if (desktopResolution != null) {
                append("Display resolution: ${desktopResolution.width}x${desktopResolution.height}\n")

                val refreshRates = when {
                    // Display.Mode and supportedModes exist from API 23 (M). Older versions fall
                    // back to supportedRefreshRates.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> display.supportedModes.map { it.refreshRate }.toFloatArray()
                    else -> display.supportedRefreshRates
                }

                // Several modes can share one refresh rate, for example at different resolutions,
                // so duplicates are dropped before joining.
                append("Display refresh rates: ${refreshRates.distinct().joinToString()}\n")
            } else {
                append("Display: not found\n")
            }
        }

        return info.toString()
    }
}
