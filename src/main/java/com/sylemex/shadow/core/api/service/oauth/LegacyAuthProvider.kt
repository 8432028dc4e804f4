/*
 * Thin AppAuthProvider that takes its OAuth configuration from the caller and passes it on
 * unchanged, along with the state manager and authorization service.
 */
package com.sylemex.shadow.core.api.service.oauth

import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthProvider
import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration

import net.openid.appauth.AuthorizationService

class LegacyAuthProvider(configuration: OAuthConfiguration, authStateManager: AppAuthStateManager, appAuthService: AuthorizationService) :
    AppAuthProvider(configuration, authStateManager, appAuthService)
