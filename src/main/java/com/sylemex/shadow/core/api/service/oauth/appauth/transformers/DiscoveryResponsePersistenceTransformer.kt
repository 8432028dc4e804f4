package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

class DiscoveryResponsePersistenceTransformer(
    private val authStateManager: AppAuthStateManager
) : SingleTransformer<AuthorizationServiceConfiguration, AuthorizationServiceConfiguration> {
    override fun apply(upstream: Single<AuthorizationServiceConfiguration>): SingleSource<AuthorizationServiceConfiguration> {
        return upstream
            .flatMap { serviceConfiguration ->
                if (authStateManager.current.authorizationServiceConfiguration?.toJsonString() !=
                    serviceConfiguration.toJsonString()
                ) {
                    // The stored and fetched configurations differ in their JSON; a missing stored
                    // one counts as different. A fresh AuthState is built, so nothing tied to the
                    // old configuration is kept.
                    authStateManager.replace(AuthState(serviceConfiguration))
                }
                // The configuration is passed on whether or not the state was replaced.
                return@flatMap Single.just(serviceConfiguration)
            }
    }
}
