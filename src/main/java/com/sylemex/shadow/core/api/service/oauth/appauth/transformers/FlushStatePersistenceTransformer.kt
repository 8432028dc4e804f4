/*
 * After the upstream completes, replaces the stored auth state with a fresh empty AuthState,
 * dropping tokens and configuration. If upstream fails, no replacement happens and the error
 * passes on.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.CompletableTransformer
import net.openid.appauth.AuthState

class FlushStatePersistenceTransformer(
    private val authStateManager: AppAuthStateManager
) : CompletableTransformer {
    override fun apply(upstream: Completable): CompletableSource {
        return upstream
            .andThen(Completable.fromAction {
                authStateManager.replace(AuthState())
            })
    }
}
