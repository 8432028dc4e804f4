package app.di

import com.sylemex.shadow.core.api.service.shadow.StorageService
import fr.bmartel.speedtest.SpeedTestSocket
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * What the view models do on this device: send its log files, and measure its line.
 */
object DeviceModule {
    val module: Module = module {
        single { StorageService(get(), get(), get()) }
        // Each speed test keeps its own listeners, so each caller gets a socket of its own.
        factory { SpeedTestSocket() }
    }
}
