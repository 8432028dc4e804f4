/*
 * Adapts AuthState for RxJava and reads identity claims from its ID token. performTokenPollRequest
 * wraps AppAuth's callback-based token poll in a Single. jwt parses the stored ID token on each
 * call, and email, firstName and uuid read one claim each from that result. All of them return
 * null when the state holds no ID token.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.extensions

import com.auth0.android.jwt.JWT
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import net.openid.appauth.performTokenPoll

fun AuthState.performTokenPollRequest(
    authService: AuthorizationService
): Single<TokenResponse> {
    return Single.create { subscriber: SingleEmitter<TokenResponse> ->
        performTokenPoll(authService) { response: TokenResponse?, exception: AuthorizationException? ->
            when {
                // The exception is checked first, so an error wins even if a response also
                // arrived. If neither arrives, the Single fails with IllegalStateException.
                exception != null -> subscriber.onError(exception)
                response != null -> subscriber.onSuccess(response)
                else -> subscriber.onError(IllegalStateException())
            }
        }
    }
}

fun AuthState.jwt(): JWT? {
    val idToken = idToken ?: return null
    return JWT(idToken)
}

fun AuthState.email(): String? {
    return jwt()?.getClaim("email")?.asString()
}

fun AuthState.firstName(): String? {
    return jwt()?.getClaim("given_name")?.asString()
}

fun AuthState.uuid(): String? {
    // subject is the token's "sub" claim.
    return jwt()?.subject
}
