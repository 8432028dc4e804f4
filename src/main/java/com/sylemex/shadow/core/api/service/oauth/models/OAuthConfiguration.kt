/*
 * Holds an OAuth client's settings and turns its discovery URI into a Single of the provider's
 * service configuration. Because Single.create runs its block on each subscribe, each subscription
 * to fetchFromDiscovery starts a new fetch.
 */
package com.sylemex.shadow.core.api.service.oauth.models

import android.net.Uri
import io.reactivex.rxjava3.core.Single
import net.openid.appauth.AuthorizationServiceConfiguration

data class OAuthConfiguration(
    val clientId: String,
    val scope: String,
    val discoveryUri: Uri,
    val redirectUri: Uri? = null,
    val endSessionRedirectUri: Uri? = null
) {

    fun fetchFromDiscovery(): Single<AuthorizationServiceConfiguration> {

        return Single.create { emitter ->
            AuthorizationServiceConfiguration.fetchFromUrl(discoveryUri) { config, ex ->
                when {
                    // The exception is checked first, so it wins even if a config also arrived;
                    // with neither, a bare IllegalStateException ends the Single instead of
                    // leaving it pending.
                    ex != null -> emitter.onError(ex)
                    config != null -> emitter.onSuccess(config)
                    else -> emitter.onError(IllegalStateException())
                }
            }
        }
    }

}
