/*
 * Starts the OAuth device authorization grant for an AuthState that is not yet authorized. Each
 * upstream state is flatMapped: an authorized state completes empty, and any other state wraps
 * AppAuth's callback call in Maybe.create, so its response or error becomes the emission. The
 * request combines the state's discovered service configuration with the client id and scope from
 * OAuthConfiguration. Discovery must therefore have filled the configuration before this runs.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.MaybeTransformer
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.DeviceAuthorizationRequest
import net.openid.appauth.DeviceAuthorizationResponse
import net.openid.appauth.performDeviceAuthorizationRequest

class DeviceGrantTransformer(
    private val appAuthService: AuthorizationService,
    private val authConfiguration: OAuthConfiguration,
) : MaybeTransformer<AuthState, DeviceAuthorizationResponse> {
    override fun apply(upstream: Maybe<AuthState>): MaybeSource<DeviceAuthorizationResponse> {
        return upstream
            .flatMap {
                when {
                    // An already authorized state requests no device code, and downstream sees
                    // only completion.
                    it.isAuthorized -> Maybe.empty()
                    else -> {
                        Maybe.create<DeviceAuthorizationResponse> { emitter ->
                            val serviceConfiguration = it.authorizationServiceConfiguration!!
                            val deviceAuthRequest = createDeviceAuthRequest(serviceConfiguration)

                            appAuthService.performDeviceAuthorizationRequest(
                                deviceAuthRequest
                            ) { response, exception ->
                                when {
                                    // An error takes priority. When neither a response nor an
                                    // error arrives, the Maybe fails with NullPointerException.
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

    private fun createDeviceAuthRequest(
        serviceConfiguration: AuthorizationServiceConfiguration
    ): DeviceAuthorizationRequest {
        return DeviceAuthorizationRequest.Builder(
            serviceConfiguration,
            authConfiguration.clientId,
        )
            .setScope(authConfiguration.scope)
            .build()
    }
}
