/*
 * Writes screen tags, error codes and actions to the debug log through Timber, formatting each
 * action as one line with its name, parameters and screen.
 */
package com.sylemex.shadow.core.api.service.analytics.trackers

import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.base.AnalyticsTracker
import com.sylemex.shadow.core.utils.ShadowError

import timber.log.Timber

internal class TimberTracker: AnalyticsTracker {

    override fun log(screen: Analytics.ScreenTag) {
        super.log(screen)
        Timber.d("Screen: ${screen.name}")
    }

    override fun logError(err: ShadowError) {
        super.logError(err)
        Timber.e("Error: ${err.fullCode}")
    }

    override fun log(action: Analytics.Action) {
        // Example: parameters {a=1, b=2} on action X from screen Y give "Action: X, Params:
        // a:1;b:2, Screen: Y"; with no parameters the Params part is left out.
        val params = action.params
            .map { "${it.key}:${it.value}" }
            .joinToString(";")
            .ifEmpty { null }

        val message = "Action: ${action.action.name}"
        val paramsMsg = params?.let { ", Params: $it" } ?: ""
        val screenMsg = ", Screen: ${action.screen.name}"
        val logStr = message + paramsMsg + screenMsg
        Timber.d(logStr)
    }

}
