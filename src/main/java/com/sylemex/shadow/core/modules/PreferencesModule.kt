package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import org.koin.dsl.module

object PreferencesModule {
    /**
     * Definitions here are built lazily on first injection, not when Koin starts.
     */
    val modules = module(createdAtStart = false) {
        single { PreferencesService(get()) }
    }
}
