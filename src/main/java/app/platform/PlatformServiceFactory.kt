package app.platform

import android.app.UiModeManager
import android.content.Context

object PlatformServiceFactory {
    /**
     * The platform's UI mode service, which tells a TV from a handheld device.
     */
    fun create(context: Context): UiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
}
