package com.sylemex.shadow.core.api.service.oauth.models

import android.net.Uri
import i9.u_2
import net.openid.appauth.h_2

data class OAuthConfiguration(
    val clientId: String,
    val scope: String,
    val discoveryUri: Uri,
    val redirectUri: Uri? = null,
    val endSessionRedirectUri: Uri? = null
) {

    fun fetchFromDiscovery(): u_2<h_2> {

        return u_2.d { emitter ->
            h_2.a(discoveryUri) { config, ex ->
                when {
                    ex != null -> emitter.onError(ex)
                    config != null -> emitter.onSuccess(config)
                    else -> emitter.onError(IllegalStateException())
                }
            }
        }
    }

}
