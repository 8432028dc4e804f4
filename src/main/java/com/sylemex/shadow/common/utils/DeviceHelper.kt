package com.sylemex.shadow.common.utils

import android.content.Context

object DeviceHelper {

    fun isTablet(context: Context): Boolean {
        // A tablet's shorter side is 600dp or more; a phone's is less.
        return context.resources.configuration.smallestScreenWidthDp >= 600
    }
}
