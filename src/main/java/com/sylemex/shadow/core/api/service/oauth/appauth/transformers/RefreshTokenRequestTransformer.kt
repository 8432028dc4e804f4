/*
 * Makes sure an AuthState has a usable access token, refreshing it through AppAuth when needed and
 * recording the outcome in AppAuthStateManager. An unauthorized state fails with an
 * AuthorizationException. A state flagged needsTokenRefresh triggers a refresh request, and the
 * manager's updated state is emitted. Any other state passes through unchanged.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import net.openid.appauth.createRefreshRequest

internal class RefreshTokenRequestTransformer(
    private val appAuthService: AuthorizationService,
    private val authStateManager: AppAuthStateManager
) : SingleTransformer<AuthState, AuthState> {

    override fun apply(upstream: Single<AuthState>): SingleSource<AuthState> {
        return upstream.flatMap { authState ->
            if (!authState.isAuthorized) {
                Single.error(
                    AuthorizationException.fromTemplate(
                        AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW,
                        Exception("client has not been authorized")
                    )
                )
            } else if (authState.needsTokenRefresh) {
                // Bridges the callback-based performTokenRequest into a Single, so the refresh
                // starts on subscription and ends with one success or one error.
                Single.create<TokenResponse> { emitter ->
                    appAuthService.performTokenRequest(
                        authState.createRefreshRequest()
                    ) { tokenResponse, exception ->
                        when {
                            // One of the two values is expected; if both are null, the else branch
                            // still ends the Single rather than leaving it pending.
                            exception != null -> emitter.onError(exception)
                            tokenResponse != null -> emitter.onSuccess(tokenResponse)
                            else -> emitter.onError(NullPointerException())
                        }
                    }
                }.doOnError { t ->
                    if (t is AuthorizationException) {
                        // Hands the failure to the manager before the error continues downstream;
                        // errors of other types are not recorded.
                        authStateManager.updateAfterTokenResponse(null, t)
                    }
                }.map { tokenResponse ->
                    authStateManager.updateAfterTokenResponse(tokenResponse, null)
                }
            } else {
                Single.just(authState)
            }
        }
    }
}
