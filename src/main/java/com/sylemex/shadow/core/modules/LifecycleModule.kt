/*
 * Registers one shared AppLifecycleObserver, built with the Analytics instance resolved from the
 * Koin graph.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.AppLifecycleObserver
import org.koin.core.module.Module
import org.koin.dsl.module

object LifecycleModule {
    val modules: Module = module {
        single { AppLifecycleObserver(get<Analytics>()) }
    }
}
