/*
 * Turns streaming-client callbacks into view-model updates, preference writes and analytics events
 * for the renderer screen. Connection-phase hooks post status text and reset connection state.
 * Update hooks post InstallState values to rebootEvent and stop the timeout timer. Display and
 * gamepad hooks change the internal display's preferred mode or show top notifications.
 * Collaborators are injected lazily through Koin, and the only mutable field pairs update-progress
 * events with the later up-to-date event.
 */
package app.renderer

import android.content.Context
import android.content.res.Resources
import android.util.Size
import app.R
import app.install.InstallState
import app.install.ServerEnvironment
import app.install.UpdateType
import com.sylemex.shadow.common.widget.view.TopNotificationView
import com.sylemex.shadow.core.ShadowClientComponent
import com.sylemex.shadow.core.ShadowClientControllerPower
import com.sylemex.shadow.core.ShadowClientControllerType
import com.sylemex.shadow.core.ShadowClientDebugInfo
import com.sylemex.shadow.core.ShadowClientInstallerStatus
import com.sylemex.shadow.core.ShadowClientPingInfo
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.ShadowClientVideoCodec
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.Optional
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.TvUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * The view model is both the target of every update and the source of windowId, which several
 * hooks compare against the incoming window before acting; resources supplies the localized
 * strings for status text and notifications.
 */
class ShadowEventCallback(
    private val viewModel: RendererViewModel,
    private val resources: Resources,
) : SimpleShadowCallback(), KoinComponent {

    /**
     * Koin's inject delegates resolve each dependency on first access, so none of these is looked
     * up while the callback is being constructed.
     */
    private val context by inject<Context>()
    private val configuration by inject<ApplicationConfiguration>()
    private val rendererService by inject<RendererService>()
    private val displayManager by inject<InternalDisplayManager>()
    private val preferencesService by inject<PreferencesService>()
    private val analytics by inject<Analytics>()
    /**
     * Set by onUpdateStatus and cleared by onVmUpToDate, so the UpToDate analytics event is logged
     * once after a run of progress events and not when the VM was already current.
     */
    private var updateStatusReceived = false

    /**
     * Parses both environment strings and reports Mandatory, carrying both parsed values, whenever
     * they are unequal; equal values give OptionalUpdate.
     */
    private fun compareEnvironments(
        currentString: String,
        targetString: String
    ): UpdateType {
        val currentVersion = ServerEnvironment.fromAscii(currentString)
        val targetVersion = ServerEnvironment.fromAscii(targetString)
        return if (currentVersion != targetVersion) {
            UpdateType.Mandatory(
                current = currentVersion,
                target = targetVersion
            )
        } else {
            UpdateType.OptionalUpdate
        }
    }

    override fun onAppInitialized() {
        // The stored compatibility preference is pushed to the renderer service first, so the
        // client uses the user's setting before the virtual gamepad and debug overlay are
        // refreshed.
        val preferenceStatus = preferencesService.controlsGamePadCompatibilityEnabled
        rendererService.sendGamepadCompatibilityMode(preferenceStatus)
        viewModel.updateVirtualGamepad()
        viewModel.toggleDebugInfo()
        viewModel.resetConnectionState()
    }

    override fun onClientError(component: ShadowClientComponent, code: Int) {
        // A code and component pair that maps to no ShadowError yields null, which skips logging
        // and posting, but the reboot event is still cleared and connection state reset below.
        ShadowError.fromCodeAndShadowClientComponent(code, component)?.let {
            analytics.logError(it)
            viewModel.rendererState.postValue(it)
        }
        // Posting null clears any install or update state the screen is showing.
        viewModel.rebootEvent.postValue(null)
        viewModel.resetConnectionState()
    }

    override fun onConnectingToShadow(windowId: Short) {
        viewModel.resetConnectionState()
        viewModel.statusText.postValue(resources.getString(R.string.status_connecting_to_shadow))
    }

    override fun onCurrentDisplayResolutionChanged(
        windowId: Short,
        width: Short,
        height: Short,
        refresh: Float,
        scaling: Float
    ) {
        // Only the window matching viewModel.windowId is applied, and never while zoom is
        // enabled. Resolution and frame rate change only on an exact match in the display's lists,
        // while scaling is always applied. Frame rates are compared as floats, so a reported 59.94
        // will not match a listed 60.0.
        if (viewModel.windowId == windowId && !viewModel.isZoomEnabled()) {
            // Short dimensions are widened to Int so they can be compared with the Size values the
            // display manager returns.
            val size = Size(width.toInt(), height.toInt())
            viewModel.internalDisplay.let { internalDisplay ->
                displayManager.getAvailableResolutions(internalDisplay).find { it == size }
                    ?.let {
                        displayManager.setPreferredResolution(internalDisplay, it)
                    }
                displayManager.getAvailableFrameRate(internalDisplay).find { it == refresh }
                    ?.let {
                        displayManager.setPreferredFrameRate(internalDisplay, it)
                    }
                displayManager.setPreferredScaling(internalDisplay, scaling)
            }
        } else {
            Timber.e("Display resolution for window $windowId not updated in viewModel associated to window ${viewModel.windowId}")
        }
    }

    override fun onDebugInfo(debugInfo: ShadowClientDebugInfo) {
        viewModel.setDebugInfo(debugInfo)
    }

    override fun onGamepadStateChange(
        idx: Byte,
        connected: Boolean,
        name: String,
        power: ShadowClientControllerPower,
        type: ShadowClientControllerType
    ) {
        // Gamepad notifications are shown only while windowId is 0. Any other value drops the
        // event without a message.
        if (viewModel.windowId != 0.toShort()) {
            return
        }
        // Connection state picks both the message and the background: green with gamepad_detected,
        // red with gamepad_disconnected; the controller name and index are format arguments.
        val notificationMessageId = if (connected) {
            R.string.gamepad_detected
        } else {
            R.string.gamepad_disconnected
        }
        val notificationImage = R.drawable.ic_round_videogame_asset_24
        val notificationTitle = resources.getString(notificationMessageId, name, idx)
        val notificationBackground = if (connected) {
            R.drawable.bg_top_notification_green
        } else {
            R.drawable.bg_top_notification_red
        }
        viewModel.showNotification(
            TopNotificationView.Notification(
                icon = notificationImage,
                title = notificationTitle,
                background = notificationBackground
            )
        )
    }

    override fun onGamepadToMouseChanged(status: Boolean) {
        // The new state is persisted before the notification is shown, so the stored preference
        // follows the mode reported by the client.
        preferencesService.controlsGamepadAsMouseEnabled = status
        val message = if (status) R.string.controls_gamepad_mouse_active
        else R.string.controls_gamepad_mouse_disabled
        val notificationTitle = resources.getString(message)
        val background = if (status) R.drawable.bg_top_notification_green
        else R.drawable.bg_top_notification_red
        viewModel.showNotification(
            TopNotificationView.Notification(
                icon = R.drawable.ic_round_mouse_24,
                title = notificationTitle,
                background = background
            )
        )
    }

    override fun onGamepadToMouseSpeedUpdate(speed: Short) {
        // The speed is passed as a format argument, and this notification always uses the green
        // background.
        val notificationTitle = resources.getString(R.string.controls_gamepad_mouse_speed, speed)
        viewModel.showNotification(
            TopNotificationView.Notification(
                icon = R.drawable.ic_round_mouse_24,
                title = notificationTitle,
                background = R.drawable.bg_top_notification_green
            )
        )
    }

    override fun onPingUpdated(pingInfo: ShadowClientPingInfo) {
        viewModel.setPingInfo(pingInfo)
    }

    override fun onRemoteClientRequested(required: Boolean) {
        // Base-class handling runs before availability is computed.
        super.onRemoteClientRequested(required)
        val remoteServerAvailable = configuration.featureRemoteControl
        val phoneDeviceAuthorized = required && !TvUtils.isTv(context)
        val remoteControlOverride = preferencesService.forceRemoteControlAvailable
        // Available when the feature is on and either a non-TV device requested it or it is forced in preferences
        val remoteControlAvailable = remoteServerAvailable && (phoneDeviceAuthorized || remoteControlOverride)
        // Posted on every request, including when the result is false, so observers always learn
        // that the session started.
        viewModel.sessionStarted.postValue(Optional.of(remoteControlAvailable))
    }

    override fun onSendResolution(windowId: Short, status: Boolean) {
        // Reports for another window, or a failed send, leave the status text unchanged.
        if (windowId == viewModel.windowId && status) {
            viewModel.statusText.postValue(resources.getString(R.string.quality_load))
        }
    }

    override fun onSendVideoCodec(status: Boolean) {
        if (status) {
            // A false status posts nothing.
            viewModel.statusText.postValue(resources.getString(R.string.status_send_video_codec))
        }
    }

    override fun onStreamingProfileChanged(profile: ShadowClientStreamingProfile) {
        // The profile chosen on the client side is stored as the user's streaming preference.
        preferencesService.streamingProfile = profile
    }

    override fun onStreamingReachable() {
        analytics.log(Analytics.VmLifecycle.Ready())
        // Reaching the stream also clears rebootEvent, which dismisses any install state left from
        // an earlier update phase.
        viewModel.resetConnectionState()
        viewModel.rebootEvent.postValue(null)
    }

    override fun onToggleOverlay() {
        viewModel.resetCursorCapture()
    }

    override fun onUpdateAtNextBoot() {
        analytics.log(Analytics.VmLifecycle.UpdateAtNextBoot())
    }

    override fun onUpdateAvailable(
        currentEnv: String,
        targetEnv: String
    ) {
        // The event is built before the guard, but it is discarded if the guard returns.
        val updateType = compareEnvironments(currentEnv, targetEnv)
        val event = if (updateType is UpdateType.Mandatory) {
            InstallState.EnvironmentSwitch(updateType.current, updateType.target)
        } else {
            InstallState.Finished
        }
        // A Failed state already in rebootEvent blocks the new event, and the timeout timer is
        // left running.
        if (viewModel.rebootEvent.value is InstallState.Failed) {
            Timber.w("Update already pending")
            return
        }
        viewModel.rebootEvent.postValue(event)
        viewModel.stopTimeoutTimer()
    }

    override fun onUpdateDiskFull(extraSpaceRequired: Int) {
        // Unlike onUpdateAvailable and onUpdateEmergency, this posts without checking for a Failed
        // state, so it replaces one.
        viewModel.rebootEvent.postValue(InstallState.DiskFull(extraSpaceRequired))
        viewModel.stopTimeoutTimer()
    }

    override fun onUpdateEmergency() {
        // Uses the same Failed guard as onUpdateAvailable, so an emergency update cannot hide a
        // failure.
        if (viewModel.rebootEvent.value is InstallState.Failed) {
            Timber.w("Update already pending")
            return
        }
        viewModel.rebootEvent.postValue(InstallState.Idle)
        viewModel.stopTimeoutTimer()
    }

    override fun onUpdateIsUpToDateError() {
        analytics.log(Analytics.VmLifecycle.IsUpToDateError())
    }

    override fun onUpdateStatus(
        status: ShadowClientInstallerStatus,
        name: String,
        version: String,
        index: Int,
        total: Int,
        stepProgress: Int,
        stepTotal: Int
    ) {
        // Recorded before anything else so a later onVmUpToDate knows progress was reported.
        updateStatusReceived = true
        // An empty name becomes null, so Progress carries no component name rather than a blank
        // one.
        val componentName = if (name.isEmpty()) null else name
        // Example: index 2, total 5, stepProgress 40, stepTotal 100 gives step 2 of 5 with the
        // current step at 40 of 100.
        val progress = InstallState.Progress(
            status = status,
            componentName = componentName,
            currentStep = index,
            totalStep = total,
            current = stepProgress,
            total = stepTotal
        )
        viewModel.rebootEvent.postValue(progress)
        // Each progress event stops the timeout timer.
        viewModel.stopTimeoutTimer()
    }

    override fun onVideoAvailable(windowId: Short, status: Boolean) {
        // Only a successful video start for this view model's window ends loading; other windows
        // and failures are ignored.
        if (windowId == viewModel.windowId && status) {
            analytics.log(Analytics.ClientLifecycle.Started())
            viewModel.stopTimeoutTimer()
            // Null clears the status text that the connecting and waiting phases set.
            viewModel.statusText.postValue(null)
            viewModel.initialLoading.postValue(false)
            viewModel.handleDualScreenHint()
            viewModel.handleFirstSession()
        }
    }

    override fun onVideoCodecUpdated(videoCodec: ShadowClientVideoCodec) {
        // H264 turns low-bandwidth mode off and H265 turns it on; any other codec leaves the
        // preference as it was.
        if (videoCodec == ShadowClientVideoCodec.H264) {
            preferencesService.streamingLowBandwidthModeEnabled = false
        } else if (videoCodec == ShadowClientVideoCodec.H265) {
            preferencesService.streamingLowBandwidthModeEnabled = true
        }
    }

    override fun onVmUpToDate() {
        // Without a preceding progress event nothing is logged, and resetting the flag prevents a
        // second UpToDate log until new progress arrives.
        if (updateStatusReceived) {
            analytics.log(Analytics.VmLifecycle.UpToDate())
            updateStatusReceived = false
        }
    }

    override fun onWaitingForVideo(windowId: Short) {
        // Unlike onVideoAvailable, the window id is not checked here, so any window resets state
        // and shows the waiting text.
        viewModel.resetConnectionState()
        viewModel.statusText.postValue(resources.getString(R.string.status_waiting_for_video))
    }

    override fun onWaitingStreamerTimeout() {
        // Only logs analytics; the view-model state is not changed here.
        analytics.log(Analytics.ClientLifecycle.WaitingStreamerTimeout())
    }
}
