package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import i9.u_2
import i9.y_2
import i9.z_2
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

class AuthorizationResponsePersistenceTransformer(
    private val authStateManager: AppAuthStateManager,
) : z_2<AuthorizationResponse, AuthorizationResponse> {
    override fun apply(upstream: u_2<AuthorizationResponse>): y_2<AuthorizationResponse> {
        return upstream
            .h {
                // A success is recorded with a null exception, and a failure with a null response.
                authStateManager.updateAfterAuthorization(it, null)
            }
            .f {
                // Only AuthorizationException failures are recorded; any other error leaves the
                // stored state unchanged.
                if (it is AuthorizationException) {
                    authStateManager.updateAfterAuthorization(null, it)
                }
            }
    }
}
