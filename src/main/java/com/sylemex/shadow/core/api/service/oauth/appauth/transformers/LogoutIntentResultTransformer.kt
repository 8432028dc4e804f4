/*
 * Reduces the intent returned by the end-session flow to Unit, so logout succeeds whatever outcome
 * the intent reports.
 */
package com.sylemex.shadow.core.api.service.oauth.appauth.transformers

import android.content.Intent
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.core.SingleTransformer
import net.openid.appauth.AuthorizationException

private typealias LogoutResultSingle = Single<Intent>

internal class LogoutIntentResultTransformer : SingleTransformer<Intent, Unit> {

    override fun apply(upstream: LogoutResultSingle): SingleSource<Unit> {
        // flatMap runs only on an upstream success, and an upstream error passes through
        // unchanged.
        return upstream.flatMap { intentResult ->
            // Any error carried by the result intent is not acted upon
            AuthorizationException.fromIntent(intentResult)
            Single.just(Unit)
        }
    }

    companion object {
        private const val IGNORE_LOGOUT_RESULT = true
    }
}
