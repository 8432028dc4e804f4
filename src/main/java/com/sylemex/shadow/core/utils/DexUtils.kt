/*
 * Checks through reflection whether the system desktop mode service reports an enabled state in
 * either the dual or the standalone display type.
 */
package com.sylemex.shadow.core.utils

import android.content.Context

object DexUtils {

    fun isDexRunning(context: Context): Boolean {
        // Devices without this system service give false.
        val desktopModeManager = context.applicationContext.getSystemService("desktopmode") ?: return false
        // Every member is looked up by name, so a missing method or field, a failed cast or an
        // invocation error ends in the catch and gives false.
        try {
            val method = desktopModeManager.javaClass.getDeclaredMethod("getDesktopModeState")
            val param = method.invoke(desktopModeManager)
            val stateClass = param::class.java

            // getInt is passed the class object, which Java ignores for static fields, so ENABLED
            // and the display types are read as static constants.
            val activeState = stateClass.getDeclaredMethod("getEnabled").invoke(param) as Int == stateClass.getDeclaredField("ENABLED").getInt(stateClass)
            val displayType = stateClass.getDeclaredMethod("getDisplayType").invoke(param) as Int
            val isDual = activeState && displayType == stateClass.getDeclaredField("DISPLAY_TYPE_DUAL").getInt(stateClass)
            val isStandalone = activeState && displayType == stateClass.getDeclaredField("DISPLAY_TYPE_STANDALONE").getInt(stateClass)
            return isDual || isStandalone
        } catch (e: Throwable) {
            return false
        }
    }
}
