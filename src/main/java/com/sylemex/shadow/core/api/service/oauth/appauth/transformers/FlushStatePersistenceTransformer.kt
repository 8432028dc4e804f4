package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import i9.b_2
import i9.d_2
import i9.e_2
import net.openid.appauth.AuthState

class FlushStatePersistenceTransformer(
    private val authStateManager: AppAuthStateManager
) : e_2 {
    override fun apply(upstream: b_2): d_2 {
        return upstream
            .c(b_2.i {
                // Persisted auth state is reset to an empty AuthState, which holds neither tokens
                // nor a discovered configuration.
                authStateManager.replace(AuthState())
            })
    }
}
