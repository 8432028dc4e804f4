/*
 * Reports whether the device currently runs in television UI mode by comparing UiModeManager's
 * current mode type with the television constant.
 */
package com.sylemex.shadow.core.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object TvUtils {

    fun isTv(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
