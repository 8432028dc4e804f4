/*
 * Records each token response in the AppAuthStateManager as a side effect of the Single it wraps,
 * without changing what that Single emits. A success is stored as the response with a null
 * exception, and a failure as a null response with the exception.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse

class TokenResponsePersistenceTransformer (
    private val authStateManager: AppAuthStateManager
): SingleTransformer<TokenResponse, TokenResponse> {

    override fun apply(upstream: Single<TokenResponse>): SingleSource<TokenResponse> {
        return upstream
            .doOnSuccess { grant -> authStateManager.updateAfterTokenResponse(grant, null) }
            .doOnError { error ->
                if (error is AuthorizationException) {
                    // Only AuthorizationException failures reach the state manager; any other
                    // error passes downstream untouched.
                    authStateManager.updateAfterTokenResponse(null, error)
                }
            }
    }
}
