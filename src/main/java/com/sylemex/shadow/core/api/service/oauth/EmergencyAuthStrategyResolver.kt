/*
 * Decides whether sign-in uses the LEGACY or HYDRA strategy and caches that answer in an
 * AtomicReference for the life of the instance. getStrategy returns the cached value when there is
 * one. Otherwise it goes through fetchAuthStrategy, which either forces LEGACY because of a build
 * flag or asks the server through AuthStrategyApiService. While the device is offline the server
 * call is retried every three seconds, and any other failure falls back to LEGACY.
 */
package com.sylemex.shadow.core.api.service.oauth

import com.sylemex.shadow.core.BuildConfig
import com.sylemex.shadow.core.api.service.oauth.models.AuthStrategy
import com.sylemex.shadow.core.utils.NetworkManager

import timber.log.Timber

import io.reactivex.Flowable
import io.reactivex.Single

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

class EmergencyAuthStrategyResolver(private val strategyApiService: AuthStrategyApiService, private val networkManager: NetworkManager) : AuthStrategyResolver {

    private val strategy = AtomicReference<AuthStrategy>()

    companion object {
        private const val CONNECTIVITY_ERROR_INITIAL_LOG_COUNT = 3
        private const val CONNECTIVITY_ERROR_LOG_COUNT_MOD = 10
        private const val CONNECTIVITY_RETRY_DELAY = 3000L
    }

    /**
     * Nothing is fetched until the returned Single is subscribed, and until a value is stored each
     * call starts its own fetch.
     */
    override fun getStrategy(): Single<AuthStrategy> {
        val current = strategy.get()
        return if (current != null) {
            Single.just(current)
        } else {
            Timber.i("Resolving auth strategy")

            fetchAuthStrategy()
                .doOnSuccess {
                    Timber.i("Using ${it.name} auth strategy")
                }
                .doOnSuccess {
                    // fetchAuthStrategy never ends in error, so this also stores the LEGACY
                    // fallback, and one failed lookup then holds for the life of the instance.
                    strategy.set(it)
                }
        }
    }

    private fun fetchAuthStrategy(): Single<AuthStrategy> {
        if (BuildConfig.USE_OAUTH_LEGACY) {
            Timber.d("Forcing legacy auth strategy")

            return Single.just(AuthStrategy.LEGACY)
        }

        Timber.i("Fetching auth strategy configuration from server")

        return strategyApiService
            .resolve()
            .retryWhen { errors ->
                val retryCount = AtomicInteger(0)

                // Keep retrying after a delay while offline; any other error is passed on
                errors.flatMap { error ->
                    if (!networkManager.isCurrentNetworkConnected()) {
                        val count = retryCount.incrementAndGet()

                        // Logs attempts 1, 2 and 3 and after that only multiples of 10, so count 7
                        // is not logged and count 20 is.
                        if (count <= CONNECTIVITY_ERROR_INITIAL_LOG_COUNT || count % CONNECTIVITY_ERROR_LOG_COUNT_MOD == 0) {
                            Timber.w("Network is not connected, retrying (count: $count)")
                        }

                        // The timer's single tick makes retryWhen resubscribe to resolve(), and
                        // there is no limit on retries while the device is offline.
                        Flowable.timer(CONNECTIVITY_RETRY_DELAY, TimeUnit.MILLISECONDS)
                    } else {
                        Flowable.error<Long>(error)
                    }
                }
            }
            .map {
                if (it.legacyAuth) AuthStrategy.LEGACY else AuthStrategy.HYDRA
            }
            .onErrorReturnItem(AuthStrategy.LEGACY)
    }


}
