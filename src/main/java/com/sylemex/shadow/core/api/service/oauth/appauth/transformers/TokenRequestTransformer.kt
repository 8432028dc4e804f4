/*
 * Exchanges an authorization response for tokens. The response becomes an AppAuth token exchange
 * request, which runs through performTokenRequest and is bridged into a Single. No stored auth
 * state is updated here, so the caller receives the raw TokenResponse and must persist it.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

internal class TokenRequestTransformer(
    private val appAuthService: AuthorizationService
) : SingleTransformer<AuthorizationResponse, TokenResponse> {

    override fun apply(upstream: Single<AuthorizationResponse>): SingleSource<TokenResponse> {
        return upstream.map { authResponse ->
            authResponse.createTokenExchangeRequest()
        }.flatMap { tokenRequest ->
            Single.create<TokenResponse> { emitter ->
                appAuthService.performTokenRequest(
                    tokenRequest
                ) { tokenResponse, exception ->
                    when {
                        // A callback with neither value fails with IllegalStateException, so the
                        // Single always ends.
                        exception != null -> emitter.onError(exception)
                        tokenResponse != null -> emitter.onSuccess(tokenResponse)
                        else -> emitter.onError(IllegalStateException())
                    }
                }
            }
        }
    }
}
