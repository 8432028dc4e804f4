/*
 * Provides one shared NetworkClient whose request timeout is set to 30,000 milliseconds when it is
 * created.
 */
package app.di

import app.network.NetworkClient
import org.koin.core.module.Module
import org.koin.dsl.module

internal object NetworkModule {
    val module: Module = module {
        single {
            NetworkClient().apply {
                requestTimeOut = TIMEOUT_MILLIS
            }
        }
    }

    private const val TIMEOUT_MILLIS = 30_000
}
