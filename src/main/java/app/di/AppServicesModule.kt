/*
 * Registers three app-wide Koin singletons, each built on first request from a Context or
 * ClipboardManager resolved from the same dependency graph.
 */
package app.di

import android.content.ClipboardManager
import android.content.Context
import app.clipboard.LocalClipboard
import app.input.InputDeviceService
import app.platform.PlatformServiceFactory
import org.koin.core.module.Module
import org.koin.dsl.module

internal object AppServicesModule {
    val module: Module = module {
        single { InputDeviceService(get<Context>()) }
        single { LocalClipboard(get<ClipboardManager>()) }
        single { PlatformServiceFactory.create(get<Context>()) }
    }
}
