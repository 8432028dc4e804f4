/*
 * Resolves the authorization server configuration for an AuthState, reusing the cached one unless
 * a refresh is needed. Discovery runs when the state has no configuration, when its client id
 * differs from OAuthConfiguration's, or after forceNextDiscoveryRefresh() was called. The flag is
 * a plain var shared by every stream this instance is applied to. It is cleared as soon as a fetch
 * is chosen, so it forces exactly one fetch.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.clientId
import java.util.concurrent.TimeUnit

class DiscoveryRequestTransformer(
    private val authConfiguration: OAuthConfiguration
) : SingleTransformer<AuthState, AuthorizationServiceConfiguration> {
    private var forceNextDiscoveryRefresh: Boolean = false

    override fun apply(upstream: Single<AuthState>): SingleSource<AuthorizationServiceConfiguration> {
        return upstream.flatMap { authState ->
            val cachedConfiguration = authState.authorizationServiceConfiguration

            when {
                cachedConfiguration == null ||
                    isDifferentClient(authState) ||
                    forceNextDiscoveryRefresh -> {
                    // The flag is cleared before the fetch runs, so a failed fetch does not force
                    // later ones.
                    forceNextDiscoveryRefresh = false
                    // defer runs the fetch at subscription time and again on each resubscription
                    // that retryWhen triggers.
                    Single.defer { authConfiguration.fetchFromDiscovery() }
                        // Network errors are retried after a delay, all others are passed on
                        .retryWhen { errors ->
                            errors.flatMap { error ->
                                if (error == AuthorizationException.GeneralErrors.NETWORK_ERROR) {
                                    // The timer's emission resubscribes after 3 seconds. Nothing
                                    // caps the count, so repeated network errors keep retrying.
                                    Flowable.timer(DISCOVERY_RETRY_DELAY_SECONDS, TimeUnit.SECONDS)
                                } else Flowable.error(error)
                            }
                        }
                }

                else -> Single.just(cachedConfiguration)
            }
        }
    }

    private fun isDifferentClient(authState: AuthState): Boolean {
        // This compares the client id stored in the state with the configured one. A mismatch
        // means the cached configuration belongs to another client.
        return authState.clientId != authConfiguration.clientId
    }

    /**
     * This only takes effect on the next apply whose upstream emits.
     */
    fun forceNextDiscoveryRefresh() {
        forceNextDiscoveryRefresh = true
    }

    companion object {
        private const val DISCOVERY_RETRY_DELAY_SECONDS = 3L
    }
}
