package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import i9.u_2
import i9.y_2
import i9.z_2
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

internal class TokenRequestTransformer(
    private val appAuthService: AuthorizationService
) : z_2<AuthorizationResponse, TokenResponse> {

    override fun apply(upstream: u_2<AuthorizationResponse>): y_2<TokenResponse> {
        // This exchanges the authorization code for tokens. Unlike refresh, nothing is stored
        // here. If the callback gives neither a response nor an exception, it fails with
        // IllegalStateException.
        return upstream.n { authResponse ->
            authResponse.createTokenExchangeRequest()
        }.k { tokenRequest ->
            u_2.d<TokenResponse> { emitter ->
                appAuthService.performTokenRequest(
                    tokenRequest
                ) { tokenResponse, exception ->
                    when {
                        exception != null -> emitter.onError(exception)
                        tokenResponse != null -> emitter.onSuccess(tokenResponse)
                        else -> emitter.onError(IllegalStateException())
                    }
                }
            }
        }
    }
}
