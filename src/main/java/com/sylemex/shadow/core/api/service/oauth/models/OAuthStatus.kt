/*
 * Models the steps of an OAuth sign-in as a sealed set of cases, so a `when` over them can be
 * exhaustive. Each case carries only its own data: a code with validation URIs and expiry, an
 * AppAuth AuthState, an optional error, or a browser intent with its result callback.
 */
package com.sylemex.shadow.core.api.service.oauth.models

import android.content.Intent
import net.openid.appauth.AuthState
import java.util.Date

sealed interface OAuthStatus {
    object Discovering : OAuthStatus
    object Discovered : OAuthStatus
    object Idle : OAuthStatus
    data class Pending(
        val code: String,
        val validationUri: String,
        val validationUriComplete: String,
        val expirationDate: Date,
    ) : OAuthStatus

    object Authenticating : OAuthStatus

    data class Authenticated(
        val authState: AuthState
    ) : OAuthStatus

    /**
     * The throwable defaults to null, so a disconnect can be reported without an error.
     */
    data class Disconnected(
        val throwable: Throwable? = null
    ) : OAuthStatus

    /**
     * The intent goes out with requestCode, and onResult takes that request code, the result code
     * and any returned data.
     */
    data class PendingBrowser(
        val intent: Intent,
        val requestCode: Int,
        val onResult: (requestCode: Int, resultCode: Int, data: Intent?) -> Boolean,
    ) : OAuthStatus

    data class PendingBrowserLogout(
        val intent: Intent,
        val requestCode: Int,
        val onResult: (requestCode: Int, resultCode: Int, data: Intent?) -> Boolean,
    ) : OAuthStatus
}
