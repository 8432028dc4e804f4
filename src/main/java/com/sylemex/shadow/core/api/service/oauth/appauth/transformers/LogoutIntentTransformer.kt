package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import ha.a_2
import i9.i_2
import i9.m_2
import i9.n_2
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.EndSessionRequest

internal class LogoutIntentTransformer(
    private val appAuthService: AuthorizationService,
    private val authConfiguration: OAuthConfiguration
) : n_2<AuthState, Intent> {

    override fun apply(upstream: i_2<AuthState>): m_2<Intent> {
        // This mirrors login. Only an authorized state produces an end-session intent.
        return upstream.i { authState ->
            if (!authState.isAuthorized) {
                i_2.h()
            } else {
                // The ID token is sent as a hint to identify the session to end. The post-logout
                // redirect comes from the configuration.
                i_2.k(authState.authorizationServiceConfiguration)
                    .q(a_2.b())
                    .l { serviceConfig ->
                        EndSessionRequest.Builder(serviceConfig)
                            .setIdTokenHint(authState.idToken)
                            .setPostLogoutRedirectUri(authConfiguration.endSessionRedirectUri)
                            .build()
                    }.l { endSessionRequest ->
                        appAuthService.getEndSessionRequestIntent(endSessionRequest)
                    }
            }
        }
    }
}
