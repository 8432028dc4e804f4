/*
 * Registers one shared NetworkManager in Koin, built from two dependencies resolved from the
 * container.
 */
package com.sylemex.shadow.core.modules

import com.sylemex.shadow.core.utils.NetworkManager
import org.koin.core.module.Module
import org.koin.dsl.module

object CommonNetworkModule {
    val modules: Module = module {
        single<NetworkManager> {
            NetworkManager(get(), get())
        }
    }
}
