/*
 * OkHttp interceptor that stamps every request with device identification headers, applies a
 * default cache policy when the caller gave none, and adds a device UUID when one is known, then
 * passes the request on.
 */
package com.sylemex.shadow.core.modules.interceptors

import android.content.Context
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.ModelUtils
import com.sylemex.shadow.core.utils.UuidManager
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class GapHeaderInterceptor(
    private val context: Context,
    private val applicationConfiguration: ApplicationConfiguration,
) : Interceptor {

    companion object {
        private const val HEADER_USER_AGENT = "User-Agent"
        private const val HEADER_SHADOW_AGENT = "X-Shadow-Agent"

        private const val HEADER_SHADOW_UUID = "X-Shadow-Uuid"

        private const val HEADER_CACHE_CONTROL = "Cache-Control"
        /**
         * In minutes, so 180 allows a cached response up to three hours past its expiry.
         */
        private const val MAX_STALE = 180
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
            .addHeader(HEADER_USER_AGENT, ModelUtils.modelString)
            .addHeader(HEADER_SHADOW_AGENT, ModelUtils.getShadowAgent(applicationConfiguration))
        // The forced policy is applied only when the request has no Cache-Control header of its
        // own. An explicit header, even no-cache, is left untouched.
        val cacheControl = request.header(HEADER_CACHE_CONTROL)
        if (cacheControl == null) {
            val cacheControlForce = CacheControl.Builder()
                .maxStale(MAX_STALE, TimeUnit.MINUTES)
                .build()
            builder.cacheControl(cacheControlForce)
        }

        // Add the mobile uuid if available
        val uuid =
            UuidManager.getUuid(context)
        // While getUuid returns null, requests go out without the UUID header, and the other
        // headers are still added.
        if (uuid != null) {
            builder.addHeader(HEADER_SHADOW_UUID, uuid)
        }
        return chain.proceed(builder.build())
    }
}
