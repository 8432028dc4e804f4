/*
 * Sets up the AppAuth provider for the Hydra OpenID Connect server with a fixed configuration
 * rather than one supplied by the caller. The companion builds this configuration once and picks
 * the preprod or prod client ID and discovery document according to a build flag. The constructor
 * then passes it to AppAuthProvider together with the given state manager and authorization
 * service.
 */
package com.sylemex.shadow.core.api.service.oauth

import android.net.Uri

import com.sylemex.shadow.core.BuildConfig
import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthProvider
import com.sylemex.shadow.core.api.service.oauth.appauth.AppAuthStateManager
import com.sylemex.shadow.core.api.service.oauth.models.OAuthConfiguration

import net.openid.appauth.AuthorizationService

class HydraAuthProvider(authStateManager: AppAuthStateManager, appAuthService: AuthorizationService) : AppAuthProvider(configuration, authStateManager, appAuthService) {

    companion object {
        private const val CLIENT_ID_PROD = "YOUR_PROD_CLIENT_ID"
        private const val CLIENT_ID_PREPROD = "YOUR_PREPROD_CLIENT_ID"

        private const val DISCOVERY_PROD = "https://hydra.eu.vendor.example/.well-known/openid-configuration"
        private const val DISCOVERY_PREPROD = "https://hydra.eu.vendor-preprod.example/.well-known/openid-configuration"

        private val configuration: OAuthConfiguration

        /**
         * Runs when the class is initialized, so configuration is already set before any
         * constructor passes it to the superclass.
         */
        init {
            val (clientId, discovery) = if (BuildConfig.USE_PREPROD) {
                CLIENT_ID_PREPROD to DISCOVERY_PREPROD
            } else {
                CLIENT_ID_PROD to DISCOVERY_PROD
            }

            configuration =
                OAuthConfiguration(
                    clientId,
                    "openid email vm_access api profile offline",
                    Uri.parse(discovery),
                    Uri.parse("example.app://openidconnect/callback"),
                    Uri.parse("example.app://openidconnect/logout-callback"))
        }
    }

}
