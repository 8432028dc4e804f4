package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import i9.u_2
import i9.y_2
import i9.z_2
import net.openid.appauth.AuthorizationException

private typealias LogoutResultSingle = u_2<Intent>

internal class LogoutIntentResultTransformer : z_2<Intent, Unit> {

    override fun apply(upstream: LogoutResultSingle): y_2<Unit> {
        // Every result maps to Unit, so the logout completes the same way whether or not the
        // intent holds an error.
        return upstream.k { intentResult ->
            // Any error carried by the result intent is not acted upon
            AuthorizationException.fromIntent(intentResult)
            u_2.m(Unit)
        }
    }

    companion object {
        private const val IGNORE_LOGOUT_RESULT = true
    }
}
