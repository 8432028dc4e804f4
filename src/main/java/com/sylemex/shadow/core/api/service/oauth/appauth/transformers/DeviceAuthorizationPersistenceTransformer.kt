/*
 * Stores the outcome of a device authorization request in the state manager as it passes, leaving
 * the Maybe unchanged. An empty upstream, such as the one DeviceGrantTransformer gives for an
 * already authorized state, calls neither update.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.MaybeTransformer
import net.openid.appauth.AuthorizationException
import net.openid.appauth.DeviceAuthorizationResponse

class DeviceAuthorizationPersistenceTransformer(
    private val authStateManager: AppAuthStateManager,
) : MaybeTransformer<DeviceAuthorizationResponse, DeviceAuthorizationResponse> {
    override fun apply(upstream: Maybe<DeviceAuthorizationResponse>): MaybeSource<DeviceAuthorizationResponse> {
        return upstream
            .doOnSuccess {
                authStateManager.updateAfterDeviceAuthorization(it, null)
            }
            .doOnError {
                // Only AuthorizationException errors are stored; other errors pass through without
                // touching the state.
                if (it is AuthorizationException) {
                    authStateManager.updateAfterDeviceAuthorization(null, it)
                }
            }
    }
}
