package com.sylemex.shadow.core.modules.interceptors

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class FallbackInterceptor(private val fallback: HttpUrl): Interceptor {
    private fun processFallback(chain: Interceptor.Chain, originalRequest: Request): Response {
        val url = originalRequest.url.newBuilder()
            .scheme(fallback.scheme)
            .host(fallback.host)
            .port(fallback.port)
            .build()

        val newRequest = originalRequest.newBuilder()
            .url(url)
            .build()

        return chain.proceed(newRequest)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val r = chain.request()

        val response = try {
            val originalResponse = chain.proceed(r)
            if (originalResponse.code >= 500) {
                // The failed response is closed to release its connection before proceed is called
                // a second time.
                originalResponse.close()
                processFallback(chain, r)
            } else {
                originalResponse
            }

        } catch (e: Exception) {
            // An exception thrown by this second attempt is not caught and reaches the caller.
            processFallback(chain, r)
        }

        return response
    }
}
