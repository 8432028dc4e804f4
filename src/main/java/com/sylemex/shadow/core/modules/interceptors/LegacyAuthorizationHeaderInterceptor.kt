/*
 * Builds the Authorization header value from OAuthService's current status for the shared
 * AuthorizationHeaderInterceptor. An authenticated state yields "<scheme> <token>", and any other
 * status yields null.
 */
package com.sylemex.shadow.core.modules.interceptors

import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.provider
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.oauth.models.Provider

/**
 * Interceptor that adds the Authorization HTTP header to all API' requests.
 *
 */
internal class LegacyAuthorizationHeaderInterceptor(
    authService: OAuthService,
) : AuthorizationHeaderInterceptor(
    authorizationProvider = {
        when (val status = authService.currentStatus()) {
            is OAuthStatus.Authenticated -> {
                // A null access token also gives null. The scheme depends on the provider, so
                // token abc gives "Bearer abc" for LEGACY or KRATOS and "OAuth abc" when no
                // provider is known.
                status.authState.accessToken?.let { accessToken ->
                    "${
                    when (status.authState.provider()) {
                        Provider.LEGACY, Provider.KRATOS -> AUTHORIZATION_BEARER
                        null -> AUTHORIZATION_OAUTH
                    }
                    } $accessToken"
                }
            }
            else -> null
        }
    }
) {
    companion object {
        private const val AUTHORIZATION_BEARER = "Bearer"
        private const val AUTHORIZATION_OAUTH = "OAuth"
    }
}
