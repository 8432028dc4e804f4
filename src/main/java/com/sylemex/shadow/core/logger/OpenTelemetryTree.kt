/*
 * Ships each Timber log at or above a minimum priority to an OTLP HTTP endpoint through the
 * OpenTelemetry SDK. init builds the exporter, batch processor and logger once. log then turns
 * each call into a record tagged with the service name, the caller tag and the current customer's
 * uuid, which is read fresh from customerService on every call. The throwable argument is not
 * sent.
 */
package com.sylemex.shadow.core.logger

import android.content.Context
import android.util.Base64
import android.util.Log
import com.sylemex.shadow.core.api.service.customer.CustomerService
import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.logs.Logger
import io.opentelemetry.api.logs.Severity
import io.opentelemetry.exporter.otlp.http.logs.OtlpHttpLogRecordExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.logs.SdkLoggerProvider
import io.opentelemetry.sdk.logs.export.BatchLogRecordProcessor
import io.opentelemetry.sdk.resources.Resource
import io.opentelemetry.semconv.ServiceAttributes
import timber.log.Timber
import java.util.concurrent.TimeUnit

class OpenTelemetryTree(
    applicationContext: Context,
    private val priority: Int = Log.VERBOSE,
    private val customerService: CustomerService
) : Timber.Tree() {
    companion object {
        private const val SHADOW_SERVICE_NAME = "ShadowAndroid"

        private const val OTLP_TIMER_HTTP_TIMEOUT_MS = 30_000L
        private const val OTLP_TIMER_BATCH_SCHEDULE_MS = 5_000L
        private const val OTLP_ENDPOINT = "https://otlp.eu01.nr-data.net:4318/v1/logs"

        private const val ATTRIBUTE_SERVICE = "service"
        private const val ATTRIBUTE_TAG = "tag"
        private const val ATTRIBUTE_USER_UUID = "useruuid"

        private const val NEWRELIC_HEADER_API_KEY = "api-Key"

        /**
         * Priorities outside VERBOSE..ASSERT fall through to UNDEFINED_SEVERITY_NUMBER in log.
         */
        private val SEVERITY_MAP = mapOf(
            Log.VERBOSE to Severity.TRACE,
            Log.DEBUG to Severity.DEBUG,
            Log.INFO to Severity.INFO,
            Log.WARN to Severity.WARN,
            Log.ERROR to Severity.ERROR,
            Log.ASSERT to Severity.FATAL
        )
    }

    private val logger: Logger

    init {
        // merge lets the added service.name replace the value in the default resource.
        val applicationNameResource = Resource.getDefault().merge(
            Resource.builder()
                .put(
                    ServiceAttributes.SERVICE_NAME,
                    SHADOW_SERVICE_NAME
                ).build()
        )
        // The header value comes from Base64-decoding the constant, XORing every byte with 0x42
        // and reading the result as UTF-8.
        val encryptedApiKey = Base64
            .decode("Jzdyczo6IHUjcXondiB3JiNxcXMkICAkdCF6JnUjJnMEBAQEDBADDg==", Base64.DEFAULT)
            .map {
                (it.toInt() xor 0x42).toByte()
            }.toByteArray()
            .toString(Charsets.UTF_8)
        // Records are buffered and exported in the background every 5 seconds, gzip-compressed,
        // with a 30-second HTTP timeout, so log does not wait on the network.
        val exporter = BatchLogRecordProcessor.builder(
            OtlpHttpLogRecordExporter
                .builder()
                .setEndpoint(OTLP_ENDPOINT)
                .setTimeout(OTLP_TIMER_HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .addHeader(NEWRELIC_HEADER_API_KEY, encryptedApiKey)
                .setCompression("gzip")
                .build()
        ).setScheduleDelay(OTLP_TIMER_BATCH_SCHEDULE_MS, TimeUnit.MILLISECONDS)
            .build()

        // The SDK is built but not registered globally, so only this logger, scoped by the class
        // name, reaches the processor.
        logger = OpenTelemetrySdk.builder()
            .setLoggerProvider(
                SdkLoggerProvider.builder()
                    .setResource(applicationNameResource)
                    .addLogRecordProcessor(exporter)
                    .build()
            ).build()
            .logsBridge
            .loggerBuilder(OpenTelemetryTree::class.java.name)
            .build()

    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < this.priority) return

        // Null when customerService holds no customer.
        val userUuid = customerService.customer?.uuid
        // For Log.ERROR (6) this gives Severity.ERROR, and severity.name below sends the text
        // ERROR.
        val severity = SEVERITY_MAP[priority] ?: Severity.UNDEFINED_SEVERITY_NUMBER
        // Without an explicit Timber tag, the class and method that called Timber are used.
        val targetTag = tag ?: getCallerTag(OpenTelemetryTree::class.java)

        logger.logRecordBuilder()
            .setAttribute(
                AttributeKey.stringKey(ATTRIBUTE_SERVICE),
                SHADOW_SERVICE_NAME
            )
            .setAttribute(
                AttributeKey.stringKey(ATTRIBUTE_TAG),
                targetTag
            )
            .setAttribute(
                AttributeKey.stringKey(ATTRIBUTE_USER_UUID),
                userUuid
            )
            .setSeverity(severity)
            .setSeverityText(severity.name)
            .setBody(message)
            .emit()
    }
}
