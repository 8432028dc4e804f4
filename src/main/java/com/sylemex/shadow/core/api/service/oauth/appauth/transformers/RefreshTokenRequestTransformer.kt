package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import i9.u_2
import i9.y_2
import i9.z_2
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

internal class RefreshTokenRequestTransformer(
    private val appAuthService: AuthorizationService,
    private val authStateManager: AppAuthStateManager
) : z_2<AuthState, AuthState> {

    override fun apply(upstream: u_2<AuthState>): y_2<AuthState> {
        return upstream.k { authState ->
            if (!authState.isAuthorized) {
                // An unauthorized state fails with an AuthorizationException instead of attempting
                // a refresh.
                u_2.i(
                    AuthorizationException.fromTemplate(
                        AuthorizationException.a_2.h,
                        Exception("client has not been authorized")
                    )
                )
            } else if (authState.needsTokenRefresh) {
                // This adapts the AppAuth callback to a single result. If the callback gives
                // neither a response nor an exception, it is reported as a NullPointerException,
                // so a result is always emitted.
                u_2.d<TokenResponse> { emitter ->
                    appAuthService.performTokenRequest(
                        authState.createTokenRefreshRequest()
                    ) { tokenResponse, exception ->
                        when {
                            exception != null -> emitter.onError(exception)
                            tokenResponse != null -> emitter.onSuccess(tokenResponse)
                            else -> emitter.onError(NullPointerException())
                        }
                    }
                }.f { t ->
                    if (t is AuthorizationException) {
                        // Only AuthorizationException failures are recorded in the state manager.
                        // The NullPointerException from an empty callback is not.
                        authStateManager.updateAfterTokenResponse(null, t)
                    }
                }.n { tokenResponse ->
                    authStateManager.updateAfterTokenResponse(tokenResponse, null)
                }
            } else {
                // The tokens are still valid, so the state passes through unchanged and no token
                // request is made.
                u_2.m(authState)
            }
        }
    }
}
