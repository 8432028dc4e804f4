package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import i9.u_2
import i9.y_2
import i9.z_2
import net.openid.appauth.AuthorizationException

class TokenResponsePersistenceTransformer (
    private val authStateManager: AppAuthStateManager
): z_2<net.openid.appauth.u_2, net.openid.appauth.u_2> {

    /**
     * A successful grant is stored with a null error. On failure only an AuthorizationException is
     * recorded, and other errors leave the stored state untouched.
     */
    override fun apply(upstream: u_2<net.openid.appauth.u_2>): y_2<net.openid.appauth.u_2> {
        return upstream
            .h { grant -> authStateManager.updateAfterTokenResponse(grant, null) }
            .f { error ->
                if (error is AuthorizationException) {
                    authStateManager.updateAfterTokenResponse(null, error)
                }
            }
    }
}
