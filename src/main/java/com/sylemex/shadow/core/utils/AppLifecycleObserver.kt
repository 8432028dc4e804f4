/*
 * Tracks lifecycle start and stop events, recording whether the app is in background and when it
 * last came to foreground. Each create, start and stop is logged to analytics, and callers can ask
 * whether the app is in background or came forward within the last four seconds.
 */
package com.sylemex.shadow.core.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.sylemex.shadow.core.api.service.analytics.Analytics
import java.util.Calendar

class AppLifecycleObserver(private val analytics: Analytics) : LifecycleObserver {
    private var isInBackground = false
    private var lastForegroundEventTime = 0L
    /**
     * Compares the last ON_START time with now minus 4000 ms. If the app started at 10000 and it
     * is now 13000, the threshold is 9000 and the result is true. At 15000 the threshold is 11000,
     * so the result is false. Before any ON_START the time is 0, so this gives false unless the
     * app is in background.
     */
    fun isInBackgroundOrForegroundWithinThreshold(): Boolean {
        if (isInBackground) return true
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = lastForegroundEventTime
        val threshold = Calendar.getInstance()
        threshold.add(Calendar.MILLISECOND, -THRESHOLD_FOREGROUND_MILLIS)
        return calendar.after(threshold)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        analytics.log(Analytics.AppLifecycle.Create())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        isInBackground = true
        analytics.log(Analytics.AppLifecycle.Background())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        lastForegroundEventTime = Calendar.getInstance().timeInMillis
        isInBackground = false
        analytics.log(Analytics.AppLifecycle.Foreground())
    }

    companion object {
        private const val THRESHOLD_FOREGROUND_MILLIS = 4000
    }
}
