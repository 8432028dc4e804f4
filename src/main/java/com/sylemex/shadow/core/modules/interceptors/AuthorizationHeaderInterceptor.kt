/*
 * OkHttp interceptor that asks a provider for an Authorization header value on every request and
 * adds it when one is given.
 */
package com.sylemex.shadow.core.modules.interceptors

import okhttp3.Interceptor
import okhttp3.Response

open class AuthorizationHeaderInterceptor(val authorizationProvider: () -> String?) : Interceptor {

    companion object {
        const val HEADER_AUTHORIZATION = "Authorization"
        const val AUTHORIZATION_BEARER = "Bearer"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = with(chain.request().newBuilder()) {
            // A null or empty value leaves the request as it is. The value is sent verbatim, so
            // any scheme prefix must already be in it.
            authorizationProvider()?.let {
                if (it.isNotEmpty()) addHeader(HEADER_AUTHORIZATION, it)
            }
            build()
        }
        return chain.proceed(newRequest)
    }

}
