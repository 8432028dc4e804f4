package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import i9.i_2
import i9.m_2
import i9.n_2
import net.openid.appauth.AuthorizationException
import net.openid.appauth.l_2

class DeviceAuthorizationPersistenceTransformer(
    private val authStateManager: AppAuthStateManager,
) : n_2<l_2, l_2> {
    override fun apply(upstream: i_2<l_2>): m_2<l_2> {
        return upstream
            .g {
                // A success is stored with a null exception, and a failure with a null response.
                authStateManager.updateAfterDeviceAuthorization(it, null)
            }
            .e {
                // Only AuthorizationException failures are written to state; other errors leave it
                // unchanged.
                if (it is AuthorizationException) {
                    authStateManager.updateAfterDeviceAuthorization(null, it)
                }
            }
    }
}
