/*
 * Stores the outcome of an authorization step in the shared state manager as it flows past,
 * without changing the stream. A success is recorded with a null exception, and an
 * AuthorizationException is recorded with a null response.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

class AuthorizationResponsePersistenceTransformer(
    private val authStateManager: AppAuthStateManager,
) : SingleTransformer<AuthorizationResponse, AuthorizationResponse> {
    override fun apply(upstream: Single<AuthorizationResponse>): SingleSource<AuthorizationResponse> {
        return upstream
            .doOnSuccess {
                authStateManager.updateAfterAuthorization(it, null)
            }
            .doOnError {
                // Errors of any other type reach downstream without the stored state being
                // updated.
                if (it is AuthorizationException) {
                    authStateManager.updateAfterAuthorization(null, it)
                }
            }
    }
}
