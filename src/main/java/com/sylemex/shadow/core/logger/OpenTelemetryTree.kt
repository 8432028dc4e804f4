package com.sylemex.shadow.core.logger

import android.content.Context
import android.util.Base64
import android.util.Log
import com.sylemex.shadow.core.api.service.customer.CustomerService
import e9.c_2
import h9.a_2
import t7.e_2
import timber.log.Timber
import v7.d_2
import v7.h_2
import java.util.concurrent.TimeUnit

/**
 * Sends each record as an OTLP log over HTTP. Records are batched, not sent one by one.
 */
class OpenTelemetryTree(
    applicationContext: Context,
    private val priority: Int = Log.VERBOSE,
    private val customerService: CustomerService
) : Timber.Tree() {
    companion object {
        private const val SHADOW_SERVICE_NAME = "ShadowAndroid"

        /**
         * Timeout for each HTTP export request, in milliseconds.
         */
        private const val OTLP_TIMER_HTTP_TIMEOUT_MS = 30_000L
        /**
         * Interval at which batched records are exported.
         */
        private const val OTLP_TIMER_BATCH_SCHEDULE_MS = 5_000L
        private const val OTLP_ENDPOINT = "https://otlp.eu01.nr-data.net:4318/v1/logs"

        private const val ATTRIBUTE_SERVICE = "service"
        private const val ATTRIBUTE_TAG = "tag"
        private const val ATTRIBUTE_USER_UUID = "useruuid"

        private const val NEWRELIC_HEADER_API_KEY = "api-Key"

        /**
         * Android priorities not listed here fall back to UNDEFINED_SEVERITY_NUMBER in log.
         */
        private val SEVERITY_MAP = mapOf(
            Log.VERBOSE to h_2.TRACE,
            Log.DEBUG to h_2.DEBUG,
            Log.INFO to h_2.INFO,
            Log.WARN to h_2.WARN,
            Log.ERROR to h_2.ERROR,
            Log.ASSERT to h_2.FATAL
        )
    }

    private val logger: d_2

    init {
        // The resource carries SHADOW_SERVICE_NAME and is attached to the provider below. All of
        // this is fixed at construction.
        val applicationNameResource = c_2.g().l(
            c_2.b()
                .b(
                    a_2.A0,
                    SHADOW_SERVICE_NAME
                ).a()
        )
        // Base64-decodes the string, then XORs every byte with 0x42. The result is sent as the
        // NEWRELIC_HEADER_API_KEY header value.
        val encryptedApiKey = Base64
            .decode("Jzdyczo6IHUjcXondiB3JiNxcXMkICAkdCF6JnUjJnMEBAQEDBADDg==", Base64.DEFAULT)
            .map {
                (it.toInt() xor 0x42).toByte()
            }.toByteArray()
            .toString(fb.d_2.b)
        val exporter = r8.a_2.i(
            h8.a_2
                .b()
                .d(OTLP_ENDPOINT)
                .e(OTLP_TIMER_HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .a(NEWRELIC_HEADER_API_KEY, encryptedApiKey)
                .c("gzip")
                .b()
        ).b(OTLP_TIMER_BATCH_SCHEDULE_MS, TimeUnit.MILLISECONDS)
            .a()

        logger = m8.a_2.c()
            .c(
                p8.p_2.d()
                    .c(applicationNameResource)
                    .a(exporter)
                    .b()
            ).b()
            .d()
            .b(OpenTelemetryTree::class.java.name)
            .build()

    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < this.priority) return

        // Read on every call. It is null when there is no customer, and the useruuid attribute
        // then gets null.
        val userUuid = customerService.getCustomer()?.uuid
        val severity = SEVERITY_MAP[priority] ?: h_2.UNDEFINED_SEVERITY_NUMBER
        // With no explicit tag, the calling class and method are used instead.
        val targetTag = tag ?: getCallerTag(OpenTelemetryTree::class.java)

        logger.a()
            .c(
                e_2.d(ATTRIBUTE_SERVICE),
                SHADOW_SERVICE_NAME
            )
            .c(
                e_2.d(ATTRIBUTE_TAG),
                targetTag
            )
            .c(
                e_2.d(ATTRIBUTE_USER_UUID),
                userUuid
            )
            .d(severity)
            .e(severity.name)
            .a(message)
            .b()
    }
}
