/*
 * Turns screen views, app actions and errors into status metrics and sends each one through the
 * metrics service as a nested map. Every payload joins a root part (timestamp, metric name,
 * version and privacy), a "values" part that holds the status, and a "metadata" part that
 * describes the network, build, device, user and session. A repeating heartbeat starts on the home
 * and input-detection screens or when the app comes to the foreground, and it stops when the app
 * goes to the background. The time of each stop decides whether the next start keeps the session
 * id or creates a new one.
 */
package com.sylemex.shadow.core.api.service.analytics.trackers

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.base.AnalyticsTracker
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.appauth.extensions.uuid
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.preferences.TouchMode
import com.sylemex.shadow.core.api.service.shadow.MetricsService
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.Cause
import com.sylemex.shadow.core.utils.Component
import com.sylemex.shadow.core.utils.LogStatus
import com.sylemex.shadow.core.utils.NetworkManager
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.TvUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import org.joda.time.Instant
import org.joda.time.Minutes
import timber.log.Timber
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Keeps the session id, the streaming session id, the last heartbeat stop time and the heartbeat
 * subscription, and every logging path below reads or changes them.
 */
class MetricsTracker(
    private val context: Context,
    private val metricsService: MetricsService,
    private val applicationConfiguration: ApplicationConfiguration,
    private val networkManager: NetworkManager,
    private val preferences: PreferencesService,
    private val authService: OAuthService
): AnalyticsTracker {

    /**
     * This block runs before the property declarations below. That works because sessionId is
     * lateinit with no initializer; an initializer on it would run afterwards and overwrite the
     * generated id.
     */
    init {
        generateSessionUuid()
    }

    private fun generateSessionUuid() {
        sessionId = UUID.randomUUID().toString()
    }

    /**
     * Sent as "session" in every metadata map, and replaced only at construction and when a
     * heartbeat restarts after a gap of four minutes or more.
     */
    lateinit var sessionId: String
    /**
     * Set by the client start event and never reset to null here, so every later metric keeps the
     * last value.
     */
    private var streamingSessionId: String? = null
    /**
     * Epoch millis of the last heartbeat stop, not of the last heartbeat sent; 0 means there has
     * been no stop yet, which skips the session renewal check.
     */
    private var lastHeartbeat: Long = 0L

    /**
     * Builds a fresh map on each call, so callers can add keys without affecting other payloads. A
     * key is added only when its source gives a value: no connection without a known network type,
     * no resolution without a WindowManager, and no user-uuid unless the user is authenticated.
     */
    private fun getBaseMetadata(): HashMap<String, Any> {
        return hashMapOf<String, Any>().also {
            when {
                networkManager.isCurrentNetworkWifi() -> it["connection"] = "WIFI"
                networkManager.isCurrentNetworkEthernet() -> it["connection"] = "ETHERNET"
                // A cellular network of a type outside 2G to 5G leaves the connection key out.
                networkManager.isCurrentNetworkCellular() -> {
                    when (networkManager.getCurrentNetworkCellularType()) {
                        NetworkManager.CellularNetworkType.CELLULAR_2G -> it["connection"] = "2G"
                        NetworkManager.CellularNetworkType.CELLULAR_3G -> it["connection"] = "3G"
                        NetworkManager.CellularNetworkType.CELLULAR_4G -> it["connection"] = "4G"
                        NetworkManager.CellularNetworkType.CELLULAR_5G -> it["connection"] = "5G"
                        else -> {}
                    }
                }
            }
            it["launcher-version"] = applicationConfiguration.versionName
            it["version"] = applicationConfiguration.versionName
            it["user-environment"] = "preprod"
            it["os-family"] = "Android"
            it["os-version"] = Build.VERSION.RELEASE
            it["device"] = getDeviceName()
            when {
                TvUtils.isTv(context) -> it["configuration"] = "TV"
                else -> {
                    it["configuration"] = "SMARTPHONE"
                }
            }
            (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.let { windowManager ->
                val metrics = DisplayMetrics()
                // getRealMetrics reports the full display size including system decorations,
                // giving for example "1080x2400".
                windowManager.defaultDisplay.getRealMetrics(metrics)
                it["resolution"] = "${metrics.widthPixels}x${metrics.heightPixels}"
            }
            // Any status other than Authenticated gives null here, so the uuid is left out and
            // only a warning is logged.
            val oAuthStatus = authService.currentStatus() as? OAuthStatus.Authenticated
            oAuthStatus?.authState?.uuid()?.let { uuid ->
                it["user-uuid"] = uuid
            } ?: Timber.w("User uuid is null")
            it["session"] = sessionId
            // Left out until a client start event has set it.
            streamingSessionId?.let { sessionId ->
                it["streaming-session"] = sessionId
            }
            it["mobile_virtual_gamepad"] = preferences.controlsGamePadVirtualEnabled.toString()
        }
    }

    /**
     * Avoids repeating the brand: manufacturer "Google" with model "Pixel 7" gives "Google Pixel
     * 7", while model "Google Pixel" is returned as it is. The prefix check is case-sensitive.
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        if (model.startsWith(manufacturer)) {
            return model
        }
        return "$manufacturer $model"
    }

    /**
     * Only the VMPROXY cause gets its own status; every other cause, including unlisted ones, maps
     * to CLIENT_ERROR.
     */
    private fun getRendererErrorStatus(e: ShadowError): LogStatus = when (e.cause) {
        Cause.STREAMER -> LogStatus.CLIENT_ERROR
        Cause.CLIENT -> LogStatus.CLIENT_ERROR
        Cause.VIDEO_DECODER -> LogStatus.CLIENT_ERROR
        Cause.VMPROXY -> LogStatus.VMPROXY_CLIENT_ERROR
        else -> LogStatus.CLIENT_ERROR
    }

    /**
     * Called once per payload, so each payload gets its own timestamp in epoch millis.
     */
    private fun getRootMetric() = hashMapOf<String, Any>().also { hash ->
        val instant = Instant.now().millis
        // When metrics are disabled in the configuration, the metric is still sent, but under the
        // dev-prefixed name.
        val devMetricName = !applicationConfiguration.enableMetrics
        hash["timestamp"] = instant
        hash["name"] = if (devMetricName) "dev.launcher.status" else "launcher.status"
        hash["version"] = 1
        hash["privacy"] = "PUBLIC"
    }

    /**
     * The three updater timeouts get their own statuses, and any other updater error becomes
     * CLIENT_ERROR.
     */
    private fun getUpdaterErrorStatus(e: ShadowError): LogStatus = when (e) {
        ShadowError.UPDATER_GET_VERSION_TIMEOUT -> LogStatus.SHADOW_MANAGER_GET_VERSION_TIMEOUT
        ShadowError.UPDATER_IS_UP_TO_DATE_TIMEOUT -> LogStatus.SHADOW_MANAGER_IS_UP_TO_DATE_TIMEOUT
        ShadowError.UPDATER_IS_UP_TO_DATE_OBLIVION_TIMEOUT -> LogStatus.SHADOW_MANAGER_IS_UP_TO_DATE_OBLIVION_TIMEOUT
        else -> LogStatus.CLIENT_ERROR
    }

    /**
     * Only the timeout is told apart; connectivity errors and all other VM proxy errors become
     * LAUNCHER_ERROR.
     */
    private fun getVmProxyErrorStatus(e: ShadowError): LogStatus = when (e) {
        ShadowError.VMPROXY_TIMEOUT -> LogStatus.VMPROXY_IS_VM_REACHABLE_TIMEOUT
        ShadowError.VMPROXY_CONNECTIVITY_ERROR -> LogStatus.LAUNCHER_ERROR
        else -> LogStatus.LAUNCHER_ERROR
    }

    /**
     * Holds the heartbeat subscription, and its size is the "running" flag that startHeartbeat
     * checks.
     */
    private val heartbeatCompositeDisposable by lazy { CompositeDisposable() }

    /**
     * The map is built once by startHeartbeat and sent again unchanged on each repeat, timestamp
     * included.
     */
    private fun sendLogHeartBeat(jsonMap: Map<String, Any>) {
        // Sends the heartbeat again two minutes after each completion
        val heartbeat = Observable.fromCallable {
            // fromCallable emits once and completes, and that completion is what repeatWhen delays
            // and resubscribes on. A slow send therefore pushes the next one back by its own
            // duration.
            metricsService.sendData(jsonMap)
        }.doOnNext {
            Timber.e("Sending heartbeat")
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .repeatWhen { it.delay(2, TimeUnit.MINUTES) }
        // On failure the container is emptied, so a later start call may begin a new heartbeat; no
        // retry happens until then.
        heartbeat.subscribeBy(
            onError = { error: Throwable ->
                Timber.e("Error sending heartbeat (${error.javaClass.simpleName}: ${error.message})")
                heartbeatCompositeDisposable.clear()
            }
        ).addTo(heartbeatCompositeDisposable)
    }

    /**
     * Both guards return silently: one when a heartbeat is already subscribed, the other when no
     * user is authenticated.
     */
    private fun startHeartbeat() {
        if (heartbeatCompositeDisposable.size() > 0) {
            return
        }
        if (authService.currentStatus() !is OAuthStatus.Authenticated) {
            return
        }
        // A new session starts after at least four minutes without heartbeat
        lastHeartbeat.takeIf { it > 0L && Minutes.minutesBetween(Instant(it), Instant.now()).minutes >= 4 }?. let {
            // For example, a stop at 10:00 and a restart at 10:04 give four whole minutes, so a
            // new id is made, while a restart at 10:03:59 keeps the old one.
            generateSessionUuid()
        }
        // Metadata is gathered after any session renewal, so the heartbeat carries the new id.
        hashMapOf<String, Any>().also {
            it.putAll(getRootMetric())
            it["values"] = mapOf("status" to LogStatus.HEARTBEAT.value)
            it["metadata"] = getBaseMetadata()
        }.also { jsonMap -> sendLogHeartBeat(jsonMap) }
    }

    /**
     * clear disposes the running subscription but keeps the container usable, so a later start can
     * add a new one.
     */
    private fun stopHeartbeat() {
        heartbeatCompositeDisposable.clear()
        // The four-minute check in startHeartbeat compares against this stop time.
        lastHeartbeat = Instant.now().millis
    }

    /**
     * Only these two screens start the heartbeat, and no metric is sent for any screen.
     */
    override fun log(screen: Analytics.ScreenTag) {
        when (screen) {
            Analytics.ScreenTag.HOME,
            Analytics.ScreenTag.INPUT_DETECTION -> startHeartbeat()
            else -> {}
        }
    }

    /**
     * Specific errors are matched first, and the rest fall back to a status chosen by component.
     * That inner when has no else, so a new Component value needs a branch here.
     */
    override fun logError(err: ShadowError) {
        val logStatus = when (err) {
            ShadowError.VMPROXY_VM_SHUTDOWN -> LogStatus.VM_SHUTDOWN
            ShadowError.VMPROXY_BSOD -> LogStatus.CLIENT_BSOD_ERROR
            ShadowError.VMPROXY_REBOOT -> LogStatus.VM_REBOOTING
            ShadowError.CLIENT_UNKNOWN -> LogStatus.CLIENT_ERROR_UNKNOWN
            else -> when (err.component) {
                Component.AUTH -> LogStatus.LOGIN_FAILED
                Component.LAUNCHER,
                Component.GAP,
                Component.MOBILE,
                Component.NETWORK -> LogStatus.LAUNCHER_ERROR
                Component.UPDATER -> getUpdaterErrorStatus(err)
                Component.VMPROXY -> getVmProxyErrorStatus(err)
                Component.RENDERER -> getRendererErrorStatus(err)
            }
        }
        hashMapOf<String, Any>().also {
            it.putAll(getRootMetric())
            it["values"] = mapOf(
                "status" to logStatus.value,
                "code" to err.code,
                "full-code" to err.fullCode,
                "reason" to "unknown"
            )
            it["metadata"] = getBaseMetadata()
        }.also { jsonMap -> metricsService.sendData(jsonMap) }
    }

    /**
     * Runs the side effects first, then sends a metric only for actions with a mapped status.
     * Start, Foreground and Background change state but map to null and return without sending.
     */
    override fun log(action: Analytics.Action) {
        when (action) {
            is Analytics.ClientLifecycle.Start -> {
                // Stored before the early return, so later payloads carry this streaming session
                // in their metadata.
                streamingSessionId = action.config.sessionId
            }
            is Analytics.AppLifecycle.Foreground -> {
                startHeartbeat()
            }
            is Analytics.AppLifecycle.Background -> {
                stopHeartbeat()
            }
            else -> {}
        }
        val logStatus = when (action) {
            is Analytics.Home.Start -> LogStatus.START_BUTTON_CLICKED
            is Analytics.VmLifecycle.Start -> LogStatus.VM_START
            is Analytics.VmLifecycle.Started -> LogStatus.VM_STARTED
            is Analytics.VmLifecycle.UpToDate -> LogStatus.SHADOW_MANAGER_UP_TO_DATE
            is Analytics.VmLifecycle.InQueue -> LogStatus.VM_IN_START_QUEUE
            is Analytics.VmLifecycle.Ready -> LogStatus.VM_READY
            is Analytics.VmLifecycle.Rebooting -> LogStatus.VM_REBOOTING
            is Analytics.VmLifecycle.Shutdown -> LogStatus.VM_SHUTDOWN
            is Analytics.VmLifecycle.IsUpToDateError -> LogStatus.SHADOW_MANAGER_IS_UP_TO_DATE_ERROR
            is Analytics.VmLifecycle.UpdateAtNextBoot -> LogStatus.SHADOW_MANAGER_UPDATE_NEXT_BOOT
            is Analytics.ClientLifecycle.Initialized -> LogStatus.SPAWN_CLIENT
            is Analytics.ClientLifecycle.Started -> LogStatus.VIDEO_STARTED
            is Analytics.ClientLifecycle.Stop -> LogStatus.CLIENT_CLOSED
            is Analytics.ClientLifecycle.WaitingStreamerTimeout -> LogStatus.SHADOW_MANAGER_WAITING_STREAMER_TIMEOUT
            is Analytics.ClientLifecycle.OnVideoChannelStarted -> LogStatus.CLIENT_STARTED_DECODING_FRAMES
            is Analytics.UpdaterLifecycle.AcceptReboot -> LogStatus.SHADOW_MANAGER_USER_ACCEPTED_REBOOT
            is Analytics.UpdaterLifecycle.SkipUpdate -> LogStatus.SHADOW_MANAGER_LEGACY
            is Analytics.RendererConfiguration.GamepadMode -> when {
                action.enabled -> LogStatus.GAMEPAD_MOUSE_MODE_ON
                else -> LogStatus.GAMEPAD_MOUSE_MODE_OFF
            }
            is Analytics.RendererConfiguration.TouchMode -> when (action.touchMode) {
                // Any touch mode other than TOUCH_MODE is reported as trackpad.
                TouchMode.TOUCH_MODE -> LogStatus.TOUCH_MODE_TOUCH
                else -> LogStatus.TOUCH_MODE_TRACKPAD
            }
            is Analytics.SessionFeedbackRating.Set -> LogStatus.END_SESSION_FEEDBACK
            is Analytics.LogsUpload.Upload -> LogStatus.LOG_ARCHIVE_SENT
            else -> null
        } ?: return
        // The base payload is built before the per-action extras, so those extras can override
        // base keys, as feedback does with streaming-session.
        hashMapOf<String, Any>().also {
            it.putAll(getRootMetric())
            it["metadata"] = getBaseMetadata()
            // mutableMapOf returns a LinkedHashMap, which is a HashMap subclass on the JVM, so the
            // HashMap casts below succeed and can add to values.
            it["values"] = mutableMapOf("status" to logStatus.value)
        }.also { jsonMap ->
            when (action) {
                is Analytics.ClientLifecycle.Initialized -> {
                    (jsonMap["metadata"] as? HashMap<String, Any>)?.also { metadata ->
                        metadata["hevc"] = preferences.streamingLowBandwidthModeEnabled.toString()
                        // Frame rate and bandwidth mode are fixed strings, not read from
                        // preferences.
                        metadata["max_framerate"] = "60.0"
                        metadata["bandwidth"] = "manual"
                        // The bandwidth preference is divided by 1,000,000, so 20,000,000 becomes
                        // 20.
                        metadata["bandwidth_value"] = (preferences.getStreamingBandwidth() / 1000000).toString()
                        // This when covers every session type, so a new VmSessionType value needs
                        // a mapping here.
                        val startMode = when(action.sessionType) {
                            VmSessionType.PRIMARY -> "main"
                            VmSessionType.REMOTE_SCREEN -> "remote"
                            VmSessionType.REMOTE_CONTROL -> "companion"
                        }
                        metadata["start-mode"] = startMode
                    }
                }
                is Analytics.SessionFeedbackRating.Set -> {
                    (jsonMap["values"] as? HashMap<String, Any>)?.putAll(action.feedbackInput.toMap())
                    (jsonMap["metadata"] as? HashMap<String, Any>)?.also { metadata ->
                        action.pendingFeedback?.streamingSessionId?.let { streamingSessionId ->
                            metadata["streaming-session"] = streamingSessionId
                        }
                    }
                }
                is Analytics.LogsUpload.Upload -> {
                    (jsonMap["values"] as? HashMap<String, Any>)?.also { values ->
                        values["filename"] = action.filename
                        values["upload-code"] = action.uploadCode
                        values["status"] = logStatus.value
                    }
                }
                else -> {}
            }
        }.also { jsonMap -> metricsService.sendData(jsonMap) }
    }
}
