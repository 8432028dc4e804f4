/*
 * Turns the Intent returned from the login flow into an AuthorizationResponse. The Single fails
 * with the AuthorizationException the Intent carries, if there is one.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

class LoginIntentResultTransformer :
    SingleTransformer<Intent, AuthorizationResponse> {
    override fun apply(upstream: Single<Intent>): SingleSource<AuthorizationResponse> {
        return upstream
            .flatMap {
                val ex = AuthorizationException.fromIntent(it)
                return@flatMap when {
                    // The error is checked first. Without one, !! throws if the Intent holds no
                    // response, and flatMap turns that throw into an error.
                    null != ex -> Single.error(ex)
                    else -> Single.just(AuthorizationResponse.fromIntent(it)!!)
                }
            }
    }
}
