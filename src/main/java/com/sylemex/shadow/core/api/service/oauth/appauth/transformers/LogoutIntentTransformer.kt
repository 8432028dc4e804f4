/*
 * Builds the AppAuth end-session (logout) intent for an authorized AuthState, and completes empty
 * when there is no authorized session to end. The request carries the stored ID token as a hint
 * and the configured post-logout redirect URI. The request and its intent are built on the io
 * scheduler.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.MaybeTransformer
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.EndSessionRequest

internal class LogoutIntentTransformer(
    private val appAuthService: AuthorizationService,
    private val authConfiguration: OAuthConfiguration
) : MaybeTransformer<AuthState, Intent> {

    override fun apply(upstream: Maybe<AuthState>): MaybeSource<Intent> {
        return upstream.flatMap { authState ->
            if (!authState.isAuthorized) {
                // Empty, not an error: asking to log out with no session is a no-op for the
                // caller.
                Maybe.empty()
            } else {
                Maybe.just(authState.authorizationServiceConfiguration!!)
                    .subscribeOn(Schedulers.io())
                    .map { serviceConfig ->
                        EndSessionRequest.Builder(serviceConfig)
                            .setIdTokenHint(authState.idToken)
                            .setPostLogoutRedirectUri(authConfiguration.endSessionRedirectUri)
                            .build()
                    }.map { endSessionRequest ->
                        appAuthService.getEndSessionRequestIntent(endSessionRequest)
                    }
            }
        }
    }
}
