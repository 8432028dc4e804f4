/*
 * Hands out one AmplitudeTimberLogger that is created on the first getLogger call and then
 * returned for every Amplitude instance passed in.
 */
package app.analytics

import com.amplitude.common.Logger
import com.amplitude.core.Amplitude
import com.amplitude.core.LoggerProvider
import com.sylemex.shadow.core.api.service.analytics.trackers.AmplitudeTimberLogger

class LazyLoggerProvider : LoggerProvider {
    private val loggerLazy: Lazy<Logger>

    init {
        // Kotlin's lazy uses synchronized initialization by default, so concurrent first calls
        // still create only one logger.
        loggerLazy = lazy {
            AmplitudeTimberLogger()
        }
    }

    private fun resolveLogger(): Logger = loggerLazy.value

    override fun getLogger(amplitude: Amplitude): Logger {
        return resolveLogger()
    }
}
