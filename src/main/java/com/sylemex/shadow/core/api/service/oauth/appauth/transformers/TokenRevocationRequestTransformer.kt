package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import i9.u_2
import i9.y_2
import i9.z_2
import mb.i_2
import net.openid.appauth.c_2
import net.openid.appauth.g_2

class TokenRevocationRequestTransformer(
    private val appAuthService: g_2,
    private val authConfiguration: OAuthConfiguration
): z_2<c_2, Unit> {

    override fun apply(upstream: u_2<c_2>): y_2<Unit> {
        return upstream.k { authState -> u_2.d<Unit> { emitter ->
                val serviceConfig = authState.f()
                val clientId = authConfiguration.clientId
                val refreshToken = authState.n()

                // Without property d of the configuration or a refresh token there is nothing to
                // send, so Unit is emitted at once instead of an error.
                if (serviceConfig?.d == null || refreshToken == null) {
                    emitter.onSuccess(Unit)
                } else {
                    val tokenRequest = i_2
                        .b_2(serviceConfig, clientId, refreshToken)
                        .a()

                    // Both callback arguments are ignored, so Unit is emitted whether the call
                    // succeeded or failed.
                    appAuthService.g(tokenRequest) { _, _ -> emitter.onSuccess(Unit) }
                }
            }
            }
    }
}
