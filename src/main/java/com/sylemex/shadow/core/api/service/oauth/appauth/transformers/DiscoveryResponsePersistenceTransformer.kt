package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import i9.u_2
import i9.y_2
import i9.z_2
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

class DiscoveryResponsePersistenceTransformer(
    private val authStateManager: AppAuthStateManager
) : z_2<AuthorizationServiceConfiguration, AuthorizationServiceConfiguration> {
    override fun apply(upstream: u_2<AuthorizationServiceConfiguration>): y_2<AuthorizationServiceConfiguration> {
        return upstream
            .k { serviceConfiguration ->
                if (authStateManager.current.authorizationServiceConfiguration?.e() !=
                    serviceConfiguration.e()
                ) {
                    // The stored and fetched configurations differ by e(); a missing stored one
                    // counts as different unless e() of the new one is null. A fresh AuthState is
                    // built, so nothing tied to the old configuration is kept.
                    authStateManager.replace(AuthState(serviceConfiguration))
                }
                // The configuration is passed on whether or not the state was replaced.
                return@k u_2.m(serviceConfiguration)
            }
    }
}
