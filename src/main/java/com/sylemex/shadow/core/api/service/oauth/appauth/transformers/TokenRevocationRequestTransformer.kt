/*
 * Revokes the refresh token of each AuthState passed through the Single, and reduces the result to
 * Unit. The AppAuth callback is bridged into RxJava with Single.create, so the request runs only
 * when the inner Single is subscribed.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenRevocationRequest
import net.openid.appauth.performTokenRevocationRequest
import net.openid.appauth.revocationEndpoint

class TokenRevocationRequestTransformer(
    private val appAuthService: AuthorizationService,
    private val authConfiguration: OAuthConfiguration
): SingleTransformer<AuthState, Unit> {

    override fun apply(upstream: Single<AuthState>): SingleSource<Unit> {
        // flatMap yields one revocation attempt per upstream AuthState, and its Unit result
        // replaces the state.
        return upstream.flatMap { authState -> Single.create<Unit> { emitter ->
                val serviceConfig = authState.authorizationServiceConfiguration
                val clientId = authConfiguration.clientId
                val refreshToken = authState.refreshToken

                // Without a revocation endpoint or a refresh token there is nothing to
                // send, so Unit is emitted at once instead of an error.
                if (serviceConfig?.revocationEndpoint == null || refreshToken == null) {
                    emitter.onSuccess(Unit)
                } else {
                    // The client id comes from the OAuth configuration, not from the AuthState,
                    // and the refresh token is the token sent for revocation.
                    val tokenRequest = TokenRevocationRequest
                        .Builder(serviceConfig, clientId, refreshToken)
                        .build()

                    // Both callback arguments are ignored, so a failed revocation still completes
                    // with Unit and this Single never signals an error from the call.
                    appAuthService.performTokenRevocationRequest(tokenRequest) { _, _ -> emitter.onSuccess(Unit) }
                }
            }
            }
    }
}
