/*
 * Turns an AuthState into an Android intent that starts the AppAuth authorization-code login in a
 * dark Custom Tab, or completes empty when the state is already authorized. apply checks
 * isAuthorized first. On the io scheduler it then builds the request with createAuthRequest and
 * wraps it with createAuthRequestIntent. That step pairs the request with the browser intent from
 * createBrowserIntent, which is built for the request's own URI. The caller is expected to launch
 * the emitted intent.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.MaybeTransformer
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

internal class LoginIntentTransformer(
    private val appAuthService: AuthorizationService,
    private val authConfiguration: OAuthConfiguration
) : MaybeTransformer<AuthState, Intent> {

    override fun apply(upstream: Maybe<AuthState>): MaybeSource<Intent> {
        return upstream.flatMap { authState ->
            if (authState.isAuthorized) {
                // Completing empty rather than failing lets downstream skip the login UI when
                // tokens are already held.
                Maybe.empty()
            } else {
                // Relies on the state already holding a service configuration, and both builder
                // steps below run on the io scheduler.
                Maybe.just(authState.authorizationServiceConfiguration!!)
                    .subscribeOn(Schedulers.io())
                    .map { serviceConfig -> createAuthRequest(serviceConfig) }
                    .map { authRequest -> createAuthRequestIntent(authRequest) }
            }
        }
    }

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

    private fun createBrowserIntent(uri: Uri) =
        appAuthService.createCustomTabsIntentBuilder(uri)
            .setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
            .build()
}
