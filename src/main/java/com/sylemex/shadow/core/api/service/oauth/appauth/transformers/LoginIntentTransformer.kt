package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import ha.a_2
import i9.i_2
import i9.m_2
import i9.n_2
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

internal class LoginIntentTransformer(
    private val appAuthService: AuthorizationService,
    private val authConfiguration: OAuthConfiguration
) : n_2<AuthState, Intent> {

    /**
     * An authorized state yields no login intent. Only an unauthorized state goes on to build an
     * authorization request from its stored service configuration.
     */
    override fun apply(upstream: i_2<AuthState>): m_2<Intent> {
        return upstream.i { authState ->
            if (authState.isAuthorized) {
                i_2.h()
            } else {
                i_2.k(authState.authorizationServiceConfiguration)
                    .q(a_2.b())
                    .l { serviceConfig -> createAuthRequest(serviceConfig) }
                    .l { authRequest -> createAuthRequestIntent(authRequest) }
            }
        }
    }

    /**
     * This uses the authorization-code flow, and prompt=consent asks the server to show the
     * consent screen on every login. If redirectUri is null, the !! throws NullPointerException
     * here.
     */
    private fun createAuthRequest(
        serviceConfiguration: AuthorizationServiceConfiguration
    ) =
        AuthorizationRequest.Builder(
            serviceConfiguration,
            authConfiguration.clientId,
            ResponseTypeValues.CODE,
            authConfiguration.redirectUri!!
        )
            .setScope(authConfiguration.scope)
            .setPrompt("consent")
            .build()

    private fun createAuthRequestIntent(authRequest: AuthorizationRequest) =
        appAuthService.getAuthorizationRequestIntent(
            authRequest, createBrowserIntent(authRequest.toUri())
        )

    /**
     * The custom tab is built for the same request URI and uses the dark colour scheme.
     */
    private fun createBrowserIntent(uri: Uri) =
        appAuthService.createCustomTabsIntentBuilder(uri)
            .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
            .build()
}
