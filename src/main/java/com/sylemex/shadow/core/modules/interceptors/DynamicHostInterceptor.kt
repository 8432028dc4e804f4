/*
 * OkHttp interceptor that redirects each request by replacing its scheme, host and port with those
 * of a URL that a provider returns at call time. Path, query and headers are kept, so requests can
 * be built against a placeholder base.
 */
package com.sylemex.shadow.core.modules.interceptors

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class DynamicHostInterceptor(
    private val hostProvider: () -> String?
) : Interceptor {

    companion object {
        const val DUMMY_URL = "http://localhost"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // A null or unparsable provider value fails the call with an IOException, which OkHttp
        // reports to the caller as a failed call.
        val dummyBaseUri = hostProvider()?.toHttpUrlOrNull() ?: throw IOException("No host url provided by provider")
        return with(chain) {
            val request = chain.request()
            // The port is set explicitly: if the provided URL names none, it is the scheme's
            // default.
            val newUrl = request.url.newBuilder()
                .host(dummyBaseUri.host)
                .scheme(dummyBaseUri.scheme)
                .port(dummyBaseUri.port)
                .build()
            val newRequest = request.newBuilder().url(newUrl).build()
            proceed(newRequest)
        }
    }
}
