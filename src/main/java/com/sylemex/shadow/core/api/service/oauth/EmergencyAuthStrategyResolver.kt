package com.sylemex.shadow.core.api.service.oauth

import com.sylemex.shadow.core.BuildConfig
import com.sylemex.shadow.core.api.service.oauth.models.AuthStrategy
import com.sylemex.shadow.core.utils.NetworkManager

import timber.log.a_2

import x6.g_2
import x6.u_2

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class EmergencyAuthStrategyResolver(private val strategyApiService: AuthStrategyApiService, private val networkManager: NetworkManager) : AuthStrategyResolver {

    /**
     * Holds the first resolved strategy; once set, getStrategy returns it without a request.
     */
    private val strategy = AtomicReference<AuthStrategy>()

    companion object {
        private const val CONNECTIVITY_ERROR_INITIAL_LOG_COUNT = 3
        // Offline retries 1, 2 and 3 are logged, then only every tenth: 10, 20, 30.
        private const val CONNECTIVITY_ERROR_LOG_COUNT_MOD = 10
        // Wait between offline retries, in milliseconds (3 seconds).
        private const val CONNECTIVITY_RETRY_DELAY = 3000L
    }

    override fun getStrategy(): u_2<AuthStrategy> {
        val current = strategy.get()
        return if (current != null) {
            u_2.o(current)
        } else {
            a_2.i("Resolving auth strategy")

            fetchAuthStrategy()
                .h {
                    a_2.i("Using ${it.name} auth strategy")
                }
                .h {
                    strategy.set(it)
                }
        }
    }

    private fun fetchAuthStrategy(): u_2<AuthStrategy> {
        // When this build flag is set, the server is never asked and the answer is always LEGACY.
        if (BuildConfig.USE_OAUTH_LEGACY) {
            a_2.a("Forcing legacy auth strategy")

            return u_2.o(AuthStrategy.LEGACY)
        }

        a_2.i("Fetching auth strategy configuration from server")

        return strategyApiService
            .resolve()
            .v { errors ->
                val retryCount = AtomicInteger(0)

                // Keep retrying after a delay while offline; any other error is passed on
                errors.m { error ->
                    if (!networkManager.isCurrentNetworkConnected) {
                        val count = retryCount.incrementAndGet()

                        if (count <= CONNECTIVITY_ERROR_INITIAL_LOG_COUNT || count % CONNECTIVITY_ERROR_LOG_COUNT_MOD == 0) {
                            a_2.j("Network is not connected, retrying (count: $count)")
                        }

                        g_2.E(CONNECTIVITY_RETRY_DELAY, TimeUnit.MILLISECONDS)
                    } else {
                        g_2.k(error)
                    }
                }
            }
            .p {
                // Any answer other than legacyAuth true selects HYDRA.
                if (it.legacyAuth) AuthStrategy.LEGACY else AuthStrategy.HYDRA
            }
            .t(AuthStrategy.LEGACY)
    }


}
