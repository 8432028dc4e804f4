/*
 * Defines a tracker in which only action logging is required; screen and error logging do nothing
 * unless overridden.
 */
package com.sylemex.shadow.core.api.service.analytics.trackers.base

import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.ShadowError

interface AnalyticsTracker {
    fun log(
        action: Analytics.Action
    )

    fun log(
        screen: Analytics.ScreenTag
    ) {
        return
    }

    fun logError(err: ShadowError) {
        return
    }
}
