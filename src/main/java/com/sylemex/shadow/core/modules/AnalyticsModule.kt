/*
 * Registers analytics trackers as Koin singletons and combines them into one Analytics object.
 * Koin builds each single lazily the first time it is requested, so every tracker is created at
 * most once and shared. SessionFeedbackTracker receives the same InAppRatingTracker instance, and
 * AmplitudeTracker the same MetricsTracker instance, that Analytics later holds. Analytics passes
 * its trackers on as an array, in the order they are listed.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.AmplitudeTimberLogger
import com.sylemex.shadow.core.api.service.analytics.trackers.AmplitudeTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.InAppRatingTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.MetricsTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.SessionFeedbackTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.TimberTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.base.AnalyticsTracker
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.amplitude.android.Amplitude
import com.amplitude.android.AutocaptureOptions
import com.amplitude.android.Configuration
import com.amplitude.core.ServerZone
import org.koin.dsl.module

object AnalyticsModule {

    val modules = module {
        single { TimberTracker() }
        // The InAppRatingTracker resolved here is the same singleton that goes into the Analytics
        // tracker list.
        single {
            SessionFeedbackTracker(
                preferences = get(),
                inAppRatingTracker = get()
            )
        }
        single {
            MetricsTracker(
                context = get(),
                metricsService = get(),
                applicationConfiguration = get(),
                networkManager = get(),
                preferences = get(),
                authService = get()
            )
        }


        single{ InAppRatingTracker( preferences = get()) }
        single {
            // Events are not batched, autocapture covers sessions and app lifecycle events, no
            // legacy data is migrated, and data goes to the EU server zone.
            val amplitudeConfiguration = Configuration(
                apiKey = "YOUR_AMPLITUDE_API_KEY",
                context = get(),
                useBatch = false,
                loggerProvider = AmplitudeTimberLogger.Provider(),
                autocapture = AutocaptureOptions()
                    .apply {
                        sessions()
                        appLifecycles()
                    },
                migrateLegacyData = false,
                serverZone = ServerZone.EU
            )
            // The Amplitude client is built inside this single, so only one client exists for the
            // app's lifetime.
            AmplitudeTracker(
                amplitude = Amplitude(amplitudeConfiguration),
                context = get(),
                applicationConfiguration = get(),
                preferencesService = get(),
                internalDisplayManager = get(),
                customerService = get(),
                authService = get(),
                metricsTracker = get(),
                networkManager = get()
            )
        }

        single {
            val trackers = mutableListOf<AnalyticsTracker>(
                get<TimberTracker>(),
                get<InAppRatingTracker>(),
                get<SessionFeedbackTracker>(),
                get<MetricsTracker>()
            )

            // The flag is read once, when Analytics is first built. If it is false,
            // AmplitudeTracker is never requested, so neither it nor its Amplitude client is ever
            // created.
            if (get<ApplicationConfiguration>().enableAmplitude) {
                trackers += get<AmplitudeTracker>()
            }

            Analytics(trackers = trackers.toTypedArray())
        }
    }

}
