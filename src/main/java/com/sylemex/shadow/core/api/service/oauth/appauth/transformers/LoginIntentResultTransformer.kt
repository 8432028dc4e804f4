package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import i9.u_2
import i9.y_2
import i9.z_2
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

class LoginIntentResultTransformer :
    z_2<Intent, AuthorizationResponse> {
    override fun apply(upstream: u_2<Intent>): y_2<AuthorizationResponse> {
        return upstream
            .k {
                // An intent carrying an AuthorizationException fails with it. Only otherwise is
                // the response parsed from the same intent.
                val ex = AuthorizationException.fromIntent(it)
                return@k when {
                    null != ex -> u_2.i(ex)
                    else -> u_2.m(AuthorizationResponse.fromIntent(it))
                }
            }
    }
}
