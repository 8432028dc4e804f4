package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import org.koin.dsl.module

object PreferencesModule {
    /**
     * Definitions here are built lazily on first injection, not when Koin starts.
     */
    val modules = module(createdAtStart = false) {
        single { PreferencesService(get()) }
        // the service's own helper, for the screens that read and write preferences by key
        single { get<PreferencesService>().helper }
    }
}
