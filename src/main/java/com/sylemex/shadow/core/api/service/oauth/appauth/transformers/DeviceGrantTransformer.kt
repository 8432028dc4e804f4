package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import i9.i_2
import i9.m_2
import i9.n_2
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.k_2
import net.openid.appauth.l_2

class DeviceGrantTransformer(
    private val appAuthService: AuthorizationService,
    private val authConfiguration: OAuthConfiguration,
) : n_2<AuthState, l_2> {
    override fun apply(upstream: i_2<AuthState>): m_2<l_2> {
        return upstream
            .i {
                when {
                    // An already authorized state needs no device grant, so no request is made.
                    it.isAuthorized -> i_2.h()
                    else -> {
                        i_2.c<l_2> { emitter ->
                            val serviceConfiguration = it.authorizationServiceConfiguration!!
                            val deviceAuthRequest = createDeviceAuthRequest(serviceConfiguration)

                            // A callback with neither a response nor an exception becomes
                            // NullPointerException, so every callback ends in exactly one onError
                            // or onSuccess.
                            appAuthService.f(
                                deviceAuthRequest
                            ) { response, exception ->
                                when {
                                    exception != null -> emitter.onError(exception)
                                    response != null -> emitter.onSuccess(response)
                                    else -> emitter.onError(NullPointerException())
                                }
                            }
                        }
                    }
                }
            }
    }

    /**
     * Client ID and scope come from the configured OAuthConfiguration, not from values held in the
     * AuthState.
     */
    private fun createDeviceAuthRequest(
        serviceConfiguration: AuthorizationServiceConfiguration
    ): k_2 {
        return k_2.Builder(
            serviceConfiguration,
            authConfiguration.clientId,
        )
            .d(authConfiguration.scope)
            .build()
    }
}
