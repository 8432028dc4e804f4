/*
 * Defines a catalogue of typed analytics events and a dispatcher that forwards each event to a
 * fixed array of trackers. Every event is a leaf class under the sealed Action. Its sealed parent
 * group fixes the ScreenTag, and its own constructor fixes the ActionTag, so a caller picks both
 * tags just by choosing which class to create. Optional values travel in a params map keyed by
 * Property, built from vararg pairs in the group constructors. The Analytics instance holds no
 * state besides its tracker array, and log, logError and logScreen each loop over that array in
 * order, handing the same argument to every tracker.
 */
package com.sylemex.shadow.core.api.service.analytics

import android.util.Size

import com.sylemex.shadow.core.ClientConfig
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import com.sylemex.shadow.core.api.service.analytics.models.SessionFeedbackInput
import com.sylemex.shadow.core.api.service.analytics.trackers.base.AnalyticsTracker
import com.sylemex.shadow.core.api.service.preferences.AudioQuality
import com.sylemex.shadow.core.models.VmSessionType
import com.sylemex.shadow.core.utils.ShadowError

/**
 * The tracker array is set at construction and never changed here, so which trackers receive
 * events, and in what order, is exactly what the caller passed in. With an empty array every
 * logging call does nothing.
 */
class Analytics(private val trackers: Array<AnalyticsTracker>) {

    /**
     * Base of every event; screen and action come from the subclass chain, not from callers. For
     * example, Settings.Video() passes ActionTag.SETTINGS_VIDEO up to Settings, which adds
     * ScreenTag.SETTINGS and no pairs, giving screen SETTINGS, action SETTINGS_VIDEO and an empty
     * params map. Extra constructor values such as ClientLifecycle.Start.config are plain fields
     * and do not appear in params; only values passed as Property pairs do.
     */
    sealed class Action(val screen: ScreenTag, val action: ActionTag, val params: Map<Property, Any> = emptyMap())

    /**
     * VALUE is the only key any event here puts into params, so every params map built in this
     * class holds zero or one entry. Adding a second kind of value needs a new entry here and a
     * matching pair in the subclass constructor.
     */
    enum class Property {
        VALUE,
    }

    /**
     * Marks the screen an event belongs to; it is fixed per sealed group and is also what
     * logScreen forwards on its own. APP_LIFECYCLE is used only by AppLifecycle, and APP_INTERNAL
     * by the VmLifecycle, ClientLifecycle, LogsUpload, UpdaterLifecycle and RendererConfiguration
     * groups.
     */
    enum class ScreenTag {
        APP_INTERNAL,
        APP_LIFECYCLE,

        SPLASH,
        WELCOME,

        LOGIN_ERROR,
        LOGIN_DEVICE_CODE,
        LOGIN_DEVICE_CODE_EXPIRED,
        LOGIN_DEVICE_INVALID_TIME,
        LOGIN_DEVICE_NETWORK_ERROR,
        LOGIN_DEVICE_GENERIC_ERROR,

        INPUT_DETECTION,
        HOME,
        HOME_MENU,
        HOME_ERROR,
        IPV4_FALLBACK,

        /**
         * Shared by two groups, Power and SettingsShutdown, so events from both arrive with the
         * same screen and only the action tag tells them apart.
         */
        SHUTDOWN_CONFIRMATION,
        SESSION_FEEDBACK_RATING,
        SESSION_FEEDBACK_THANKS,
        SESSION_FEEDBACK_APOLOGY,
        SESSION_FEEDBACK_REFERRAL,
        IN_APP_RATING,

        ACCOUNT_ERROR,
        ACCOUNT_TERMINATED,
        ACCOUNT_UNPAID,
        ACCOUNT_BANNED,
        ACCOUNT_PENDING_ACTIVATION,
        ACCOUNT_NO_SUBSCRIPTION,

        SETTINGS,
        SETTINGS_GENERAL,
        SETTINGS_VIDEO,
        SETTINGS_VIDEO_DISPLAY_RESOLUTION,
        SETTINGS_VIDEO_DISPLAY_FRAME_RATE,
        SETTINGS_VIDEO_DISPLAY_SCALING,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING,
        SETTINGS_AUDIO,
        SETTINGS_AUDIO_OUT_QUALITY,
        SETTINGS_CONTROLLERS,
        SETTINGS_CONTROLLERS_VIRTUAL_LAYOUT,
        SETTINGS_NETWORK,
        SETTINGS_NETWORK_BANDWIDTH,
        SETTINGS_NETWORK_STREAMING_PROFILE,
        SETTINGS_NETWORK_SPEED_TEST,
        SETTINGS_NETWORK_SPEED_TEST_RESULT,
        SETTINGS_HELP,
        SETTINGS_HELP_SEND_LOGS,
        SETTINGS_LOADING,

        REMOTE_CONTROL,
        REMOTE_CONTROL_LOADING,
        REMOTE_CONTROL_HELP,
        REMOTE_CONTROL_SHORTCUTS,
        REMOTE_CONTROL_VIRTUAL_CONTROLLER,

        UPDATE_OPTIONAL,
        UPDATE_MANDATORY,
        UPDATE_IN_PROGRESS,
        UPDATE_SKIPPED,
        UPDATE_DISK_FULL,
        UPDATE_EMERGENCY,

        REMOTE_CLIENT,
        QUEUE,

        RENDERER,
        RENDERER_LOADING,

        OVERLAY,
        OVERLAY_SHORTCUTS,
        OVERLAY_MENU_GAMEPAD_MODE,
        OVERLAY_MENU_TOUCH_MODE,
    }

    /**
     * Marks which event happened within a screen. Some names also exist in ScreenTag, for example
     * SETTINGS_VIDEO, but the two enums are separate types, so equal names never compare equal
     * across them: Settings.Video carries ActionTag.SETTINGS_VIDEO, while SettingsVideo events
     * carry ScreenTag.SETTINGS_VIDEO.
     */
    enum class ActionTag {
        APP_CREATE,
        APP_BACKGROUND,
        APP_FOREGROUND,

        VM_START,
        VM_STARTED,
        VM_IN_QUEUE,
        VM_READY,
        VM_SHUTDOWN,
        VM_REBOOTING,
        VM_UP_TO_DATE,
        VM_IS_UP_TO_DATE_ERROR,
        VM_UPDATE_AT_NEXT_BOOT,

        CLIENT_START,
        CLIENT_INITIALIZED,
        CLIENT_STARTED,
        CLIENT_STOP,
        CLIENT_ERROR,
        CLIENT_WAITING_STREAMER_TIMEOUT,
        CLIENT_ON_VIDEO_CHANNEL_STARTED,

        LOGS_UPLOAD,

        TOUCH_MODE,
        GAMEPAD_MODE,

        UPDATER_ACCEPT_REBOOT,
        UPDATER_SKIP_UPDATE,

        WELCOME_LOGIN,
        WELCOME_REGISTER,
        WELCOME_LOGGING_IN,

        DEVICE_GENERATE_CODE,
        DEVICE_LOGGING_IN,

        CONNECT_BLUETOOTH,
        CONTINUE,

        ACCOUNT,
        ACCOUNT_LOGOUT,
        START,

        SETTINGS,
        HOME_LOGOUT,

        /**
         * Home.Power sends HOME_POWER on the HOME screen, while the Power group sends the three
         * tags after it under ScreenTag.SHUTDOWN_CONFIRMATION.
         */
        HOME_POWER,
        HOME_POWER_SHUTDOWN,
        HOME_POWER_REBOOT,
        HOME_POWER_CANCEL,

        SESSION_FEEDBACK_RATING_SET,
        IN_APP_RATING_CONFIRM,

        SETTINGS_GENERAL,
        SETTINGS_VIDEO,
        SETTINGS_AUDIO,
        SETTINGS_CONTROLLERS,
        SETTINGS_NETWORK,
        SETTINGS_HELP,
        SETTINGS_LOGOUT,
        SETTINGS_RATE,
        SETTINGS_SHUTDOWN,
        SETTINGS_SHUTDOWN_CONFIRM,
        SETTINGS_SHUTDOWN_CANCEL,

        SETTINGS_GENERAL_CLIPBOARD_SYNC,
        SETTINGS_GENERAL_MOUSE_SPEED,

        SETTINGS_VIDEO_DISPLAY_RESOLUTION,
        SETTINGS_VIDEO_DISPLAY_FRAME_RATE,
        SETTINGS_VIDEO_DISPLAY_SCALING,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING,
        SETTINGS_VIDEO_LOW_BANDWIDTH,

        SETTINGS_VIDEO_DISPLAY_RESOLUTION_SET,
        SETTINGS_VIDEO_DISPLAY_RESOLUTION_PORTRAIT,
        SETTINGS_VIDEO_DISPLAY_RESOLUTION_FIT_TO_SCREEN,

        SETTINGS_VIDEO_DISPLAY_FRAME_RATE_SET,

        SETTINGS_VIDEO_DISPLAY_SCALING_SET,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE_SET,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION_SET,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION_PORTRAIT,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION_FIT_TO_SCREEN,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE_SET,
        SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING_SET,

        SETTINGS_AUDIO_MICROPHONE,
        SETTINGS_AUDIO_QUALITY,
        SETTINGS_AUDIO_OUT_QUALITY_SET,

        SETTINGS_CONTROLLERS_VIRTUAL_CONTROLLER,
        SETTINGS_CONTROLLERS_VIRTUAL_CONTROLLER_LAYOUT,
        SETTINGS_CONTROLLERS_EXTENDED_GAMEPAD_COMPATIBILITY,
        SETTINGS_CONTROLLERS_SPECIAL_GESTURES_DISABLED,
        SETTINGS_CONTROLLERS_GAMEPAD_AS_MOUSE,
        SETTINGS_CONTROLLERS_VIRTUAL_CONTROLLER_LAYOUT_SET,

        SETTINGS_NETWORK_BANDWIDTH,
        SETTINGS_NETWORK_SPEED_TEST,
        SETTINGS_NETWORK_DYNAMIC_BITRATE,
        SETTINGS_NETWORK_STREAMING_PROFILE,
        SETTINGS_NETWORK_IPV4_FALLBACK,

        SETTINGS_NETWORK_BANDWIDTH_SET,
        SETTINGS_NETWORK_STREAMING_PROFILE_SET,
        /**
         * Sent by SettingsNetworkSpeedTest.Launch; the class name and the tag name differ, so
         * search by tag when tracing where it is emitted.
         */
        SETTINGS_NETWORK_SPEED_TEST_START,
        SETTINGS_NETWORK_SPEED_TEST_SKIP,

        SETTINGS_HELP_RESTART_SHADOW,
        SETTINGS_HELP_DISPLAY_SAFE_MODE,
        SETTINGS_HELP_SEND_LOGS,

        UPDATE_MANDATORY_ACCEPT,
        UPDATE_OPTIONAL_ACCEPT,
        UPDATE_OPTIONAL_SKIP,
        UPDATE_SKIPPED_UNDERSTAND,
        UPDATE_DISK_FULL_UNDERSTAND,
        /**
         * Sent by UpdateEmergency.Continue, not by a class named Accept.
         */
        UPDATE_EMERGENCY_ACCEPT,
        UPDATE_EMERGENCY_RETRY,

        RENDERER_OVERLAY,
        OVERLAY_DISMISS,
        OVERLAY_HOME,
        OVERLAY_SETTINGS,
        OVERLAY_POWER,
        /**
         * Sent by Overlay.Gamepad, and OVERLAY_MOUSE below is sent by Overlay.MouseMode; these
         * class names do not match the tag names.
         */
        OVERLAY_CONTROLLER,
        OVERLAY_KEYBOARD,
        OVERLAY_MOUSE,
        OVERLAY_SHORTCUTS,
        OVERLAY_RESTART_STREAMING,
        OVERLAY_MENU_GAMEPAD_VIRTUAL_CONTROLLER,
        OVERLAY_MENU_GAMEPAD_GAMEPAD_AS_MOUSE,
        OVERLAY_MENU_TOUCH_MODE_TOUCH,
        OVERLAY_MENU_TOUCH_MODE_TRACKPAD,

        OVERLAY_SHORTCUTS_HIDE,
        OVERLAY_SHORTCUTS_SEND,
    }

    // region Actions

    sealed class AppLifecycle(tag: ActionTag) : Action(ScreenTag.APP_LIFECYCLE, tag) {
        /**
         * Each leaf is a class rather than an object, so every log call builds a fresh instance.
         * No equals is overridden, so two events with the same tags are distinct objects and must
         * be compared through screen and action.
         */
        class Create : AppLifecycle(ActionTag.APP_CREATE)
        class Background : AppLifecycle(ActionTag.APP_BACKGROUND)
        class Foreground : AppLifecycle(ActionTag.APP_FOREGROUND)
    }

    /**
     * These events carry no params; only the action tag distinguishes them, and all are filed
     * under APP_INTERNAL.
     */
    sealed class VmLifecycle(tag: ActionTag) : Action(ScreenTag.APP_INTERNAL, tag) {
        class Start : VmLifecycle(ActionTag.VM_START)
        class Started : VmLifecycle(ActionTag.VM_STARTED)
        class InQueue : VmLifecycle(ActionTag.VM_IN_QUEUE)
        class Ready : VmLifecycle(ActionTag.VM_READY)
        class Shutdown : VmLifecycle(ActionTag.VM_SHUTDOWN)
        class Rebooting : VmLifecycle(ActionTag.VM_REBOOTING)
        class UpToDate : VmLifecycle(ActionTag.VM_UP_TO_DATE)
        class IsUpToDateError : VmLifecycle(ActionTag.VM_IS_UP_TO_DATE_ERROR)
        class UpdateAtNextBoot : VmLifecycle(ActionTag.VM_UPDATE_AT_NEXT_BOOT)
    }

    sealed class ClientLifecycle(tag: ActionTag) : Action(ScreenTag.APP_INTERNAL, tag) {
        /**
         * config here, like sessionType below, is kept only as a field. params stays empty, so
         * anything that reads only screen, action and params sees none of it.
         */
        class Start(val config: ClientConfig) : ClientLifecycle(ActionTag.CLIENT_START)
        class Initialized(val sessionType: VmSessionType) : ClientLifecycle(ActionTag.CLIENT_INITIALIZED)
        class Stop : ClientLifecycle(ActionTag.CLIENT_STOP)
        class Started : ClientLifecycle(ActionTag.CLIENT_STARTED)
        class OnVideoChannelStarted : ClientLifecycle(ActionTag.CLIENT_ON_VIDEO_CHANNEL_STARTED)
        class WaitingStreamerTimeout : ClientLifecycle(ActionTag.CLIENT_WAITING_STREAMER_TIMEOUT)
        class Error : ClientLifecycle(ActionTag.CLIENT_ERROR)
    }

    sealed class LogsUpload(tag: ActionTag) : Action(ScreenTag.APP_INTERNAL, tag) {
        /**
         * filename and uploadCode are fields, not params entries. Both must be non-null, but empty
         * strings are accepted unchanged.
         */
        class Upload(val filename: String, val uploadCode: String) : LogsUpload(ActionTag.LOGS_UPLOAD)
    }

    sealed class UpdaterLifecycle(tag: ActionTag) : Action(ScreenTag.APP_INTERNAL, tag) {
        class AcceptReboot : UpdaterLifecycle(ActionTag.UPDATER_ACCEPT_REBOOT)
        class SkipUpdate : UpdaterLifecycle(ActionTag.UPDATER_SKIP_UPDATE)
    }

    sealed class RendererConfiguration(tag: ActionTag) : Action(ScreenTag.APP_INTERNAL, tag) {
        /**
         * enabled and touchMode are fields only, so params is empty for both events in this group.
         */
        class GamepadMode(val enabled: Boolean) : RendererConfiguration(ActionTag.GAMEPAD_MODE)
        /**
         * The preference type is fully qualified because, inside this declaration, the simple name
         * TouchMode would resolve to this nested class itself.
         */
        class TouchMode(val touchMode: com.sylemex.shadow.core.api.service.preferences.TouchMode) : RendererConfiguration(ActionTag.TOUCH_MODE)
    }

    sealed class Welcome(tag: ActionTag) : Action(ScreenTag.WELCOME, tag) {
        class Login : Welcome(ActionTag.WELCOME_LOGIN)
        class LoggingIn : Welcome(ActionTag.WELCOME_LOGGING_IN)
        class Register : Welcome(ActionTag.WELCOME_REGISTER)
    }

    /**
     * Welcome.LoggingIn and DeviceCode.LoggingIn share a simple name but differ in both screen and
     * action, so callers must qualify them by group.
     */
    sealed class DeviceCode(tag: ActionTag) : Action(ScreenTag.LOGIN_DEVICE_CODE, tag) {
        class GenerateCode : DeviceCode(ActionTag.DEVICE_GENERATE_CODE)
        class LoggingIn : DeviceCode(ActionTag.DEVICE_LOGGING_IN)
    }

    sealed class InputDetection(tag: ActionTag) : Action(ScreenTag.INPUT_DETECTION, tag) {
        class ConnectBluetooth : InputDetection(ActionTag.CONNECT_BLUETOOTH)
        class Continue : InputDetection(ActionTag.CONTINUE)
    }

    sealed class Home(tag: ActionTag) : Action(ScreenTag.HOME, tag) {
        /**
         * Start and Settings use the generic tags START and SETTINGS, while Logout and Power use
         * HOME_-prefixed tags.
         */
        class Start : Home(ActionTag.START)
        class Settings : Home(ActionTag.SETTINGS)
        class Logout : Home(ActionTag.HOME_LOGOUT)
        class Power : Home(ActionTag.HOME_POWER)
    }

    sealed class Power(tag: ActionTag) : Action(ScreenTag.SHUTDOWN_CONFIRMATION, tag) {
        class Shutdown : Power(ActionTag.HOME_POWER_SHUTDOWN)
        class Reboot : Power(ActionTag.HOME_POWER_REBOOT)
        class Cancel : Power(ActionTag.HOME_POWER_CANCEL)
    }

    sealed class SessionFeedbackRating(tag: ActionTag) : Action(ScreenTag.SESSION_FEEDBACK_RATING, tag) {
        /**
         * pendingFeedback defaults to null so callers may omit it. Neither argument is copied into
         * params.
         */
        class Set(val feedbackInput: SessionFeedbackInput, val pendingFeedback: PendingSessionFeedback? = null) : SessionFeedbackRating(ActionTag.SESSION_FEEDBACK_RATING_SET)
    }

    sealed class InAppRating(tag: ActionTag) : Action(ScreenTag.IN_APP_RATING, tag) {
        class Confirm : InAppRating(ActionTag.IN_APP_RATING_CONFIRM)
    }

    /**
     * A private constructor lets only the classes nested in this group extend it. The other groups
     * below declared with a private constructor follow the same rule.
     */
    sealed class AccountError private constructor(tag: ActionTag) : Action(ScreenTag.ACCOUNT_ERROR, tag) {
        class Account : AccountError(ActionTag.ACCOUNT)
        class Logout : AccountError(ActionTag.ACCOUNT_LOGOUT)
    }

    sealed class Settings(tag: ActionTag) : Action(ScreenTag.SETTINGS, tag) {
        class General : Settings(ActionTag.SETTINGS_GENERAL)
        class Video : Settings(ActionTag.SETTINGS_VIDEO)
        class Audio : Settings(ActionTag.SETTINGS_AUDIO)
        class Controllers : Settings(ActionTag.SETTINGS_CONTROLLERS)
        class Network : Settings(ActionTag.SETTINGS_NETWORK)
        class Help : Settings(ActionTag.SETTINGS_HELP)
        class Logout : Settings(ActionTag.SETTINGS_LOGOUT)
        class Rate : Settings(ActionTag.SETTINGS_RATE)
        class Shutdown : Settings(ActionTag.SETTINGS_SHUTDOWN)
    }

    /**
     * Groups with a vararg parameter turn the given pairs into params with toMap, which yields an
     * empty map when a subclass passes none; if two pairs shared a key, the later one would win.
     * For example, MouseSpeed(5) gives screen SETTINGS_GENERAL, action
     * SETTINGS_GENERAL_MOUSE_SPEED and params {VALUE=5}.
     */
    sealed class SettingsGeneral(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.SETTINGS_GENERAL, tag, pairs.toMap()) {
        class ClipboardSync(val active: Boolean) : SettingsGeneral(ActionTag.SETTINGS_GENERAL_CLIPBOARD_SYNC, Property.VALUE to active)
        class MouseSpeed(val value: Int) : SettingsGeneral(ActionTag.SETTINGS_GENERAL_MOUSE_SPEED, Property.VALUE to value)
    }

    sealed class SettingsVideo private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.SETTINGS_VIDEO, tag, pairs.toMap()) {
        class DisplayResolution : SettingsVideo(ActionTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION)
        class DisplayFrameRate : SettingsVideo(ActionTag.SETTINGS_VIDEO_DISPLAY_FRAME_RATE)
        class DisplayScaling : SettingsVideo(ActionTag.SETTINGS_VIDEO_DISPLAY_SCALING)
        class ExternalDisplayMode : SettingsVideo(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE)
        class ExternalDisplayResolution : SettingsVideo(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION)
        class ExternalDisplayFrameRate : SettingsVideo(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE)
        class ExternalDisplayScaling : SettingsVideo(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING)
        /**
         * This is the only event in SettingsVideo that fills params; the other seven pass no pairs
         * and have empty maps.
         */
        class LowBandwidthMode(val active: Boolean) : SettingsVideo(ActionTag.SETTINGS_VIDEO_LOW_BANDWIDTH, Property.VALUE to active)
    }

    sealed class SettingsVideoDisplayResolution private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION, tag, pairs.toMap()) {
        /**
         * The Size object itself becomes the VALUE entry, so params holds that reference rather
         * than text. Set(Size(1920, 1080)) stores exactly that Size for every tracker.
         */
        class Set(val resolution: Size) : SettingsVideoDisplayResolution(ActionTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION_SET, Property.VALUE to resolution)
        class PortraitMode(val active: Boolean) : SettingsVideoDisplayResolution(ActionTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION_PORTRAIT, Property.VALUE to active)
        class FitToScreen(val active: Boolean) : SettingsVideoDisplayResolution(ActionTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION_FIT_TO_SCREEN, Property.VALUE to active)
    }

    sealed class SettingsVideoDisplayFrameRate(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_VIDEO_DISPLAY_FRAME_RATE, tag, pairs.toMap()) {
        /**
         * The Float is boxed when stored in the Map<Property, Any>. For Set(60f), params is
         * {VALUE=60.0}.
         */
        class Set(val frameRate: Float) : SettingsVideoDisplayFrameRate(ActionTag.SETTINGS_VIDEO_DISPLAY_FRAME_RATE_SET, Property.VALUE to frameRate)
    }

    sealed class SettingsVideoDisplayScaling private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_VIDEO_DISPLAY_SCALING, tag, pairs.toMap()) {
        class Set(val scaling: Float) : SettingsVideoDisplayScaling(ActionTag.SETTINGS_VIDEO_DISPLAY_SCALING_SET, Property.VALUE to scaling)
    }

    sealed class SettingsVideoExternalDisplayMode private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE, tag, pairs.toMap()) {
        /**
         * The fully qualified type keeps this apart from the event class
         * SettingsVideo.ExternalDisplayMode, which has the same simple name. The mode value itself
         * is stored as VALUE.
         */
        class Set(val mode: com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode) : SettingsVideoExternalDisplayMode(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE_SET, Property.VALUE to mode)
    }

    sealed class SettingsVideoExternalDisplayResolution private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION, tag, pairs.toMap()) {
        /**
         * Mirrors SettingsVideoDisplayResolution but carries the external display's screen and
         * action tags, so the two Set classes take the same Size yet are different events.
         */
        class Set(val resolution: Size) : SettingsVideoExternalDisplayResolution(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION_SET, Property.VALUE to resolution)
        class PortraitMode(val active: Boolean) : SettingsVideoExternalDisplayResolution(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION_PORTRAIT, Property.VALUE to active)
        class FitToScreen(val active: Boolean) : SettingsVideoExternalDisplayResolution(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION_FIT_TO_SCREEN, Property.VALUE to active)
    }

    sealed class SettingsVideoExternalDisplayFrameRate private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE, tag, pairs.toMap()) {
        class Set(val frameRate: Float) : SettingsVideoExternalDisplayFrameRate(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE_SET, Property.VALUE to frameRate)
    }

    sealed class SettingsVideoExternalDisplayScaling private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING, tag, pairs.toMap()) {
        class Set(val scaling: Float) : SettingsVideoExternalDisplayScaling(ActionTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING_SET, Property.VALUE to scaling)
    }

    sealed class SettingsAudio(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.SETTINGS_AUDIO, tag, pairs.toMap()) {
        class Microphone(val active: Boolean) : SettingsAudio(ActionTag.SETTINGS_AUDIO_MICROPHONE, Property.VALUE to active)
        /**
         * Quality passes no value. The chosen quality is carried instead by
         * SettingsAudioOutQuality.Set under the SETTINGS_AUDIO_OUT_QUALITY screen.
         */
        class Quality : SettingsAudio(ActionTag.SETTINGS_AUDIO_QUALITY)
    }

    sealed class SettingsAudioOutQuality private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_AUDIO_OUT_QUALITY, tag, pairs.toMap()) {
        class Set(val quality: AudioQuality) : SettingsAudioOutQuality(ActionTag.SETTINGS_AUDIO_OUT_QUALITY_SET, Property.VALUE to quality)
    }

    sealed class SettingsControllers private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_CONTROLLERS, tag, pairs.toMap()) {
        /**
         * Four events in this group pass their Boolean as VALUE; VirtualControllerLayout passes
         * none and has empty params.
         */
        class VirtualController(val active: Boolean) : SettingsControllers(ActionTag.SETTINGS_CONTROLLERS_VIRTUAL_CONTROLLER, Property.VALUE to active)
        class VirtualControllerLayout : SettingsControllers(ActionTag.SETTINGS_CONTROLLERS_VIRTUAL_CONTROLLER_LAYOUT)
        class ExtendedGamepadCompatibility(val active: Boolean) : SettingsControllers(ActionTag.SETTINGS_CONTROLLERS_EXTENDED_GAMEPAD_COMPATIBILITY, Property.VALUE to active)
        class SpecialGesturesDisabled(val active: Boolean) : SettingsControllers(ActionTag.SETTINGS_CONTROLLERS_SPECIAL_GESTURES_DISABLED, Property.VALUE to active)
        class GamepadAsMouse(val active: Boolean) : SettingsControllers(ActionTag.SETTINGS_CONTROLLERS_GAMEPAD_AS_MOUSE, Property.VALUE to active)
    }

    sealed class SettingsControllersVirtualControllerLayout private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.SETTINGS_CONTROLLERS_VIRTUAL_LAYOUT, tag, pairs.toMap()) {
        /**
         * layoutName is stored unchanged, with no check, so an empty string also reaches the
         * trackers.
         */
        class Set(val layoutName: String) : SettingsControllersVirtualControllerLayout(ActionTag.SETTINGS_CONTROLLERS_VIRTUAL_CONTROLLER_LAYOUT_SET, Property.VALUE to layoutName)
    }

    /**
     * DynamicBitrate and IPv4Fallback put their Boolean into params; Bandwidth, StreamingProfile
     * and SpeedTest pass no pairs.
     */
    sealed class SettingsNetwork(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.SETTINGS_NETWORK, tag, pairs.toMap()) {
        class DynamicBitrate(val active: Boolean) : SettingsNetwork(ActionTag.SETTINGS_NETWORK_DYNAMIC_BITRATE, Property.VALUE to active)
        class IPv4Fallback(val active: Boolean) : SettingsNetwork(ActionTag.SETTINGS_NETWORK_IPV4_FALLBACK, Property.VALUE to active)
        class Bandwidth : SettingsNetwork(ActionTag.SETTINGS_NETWORK_BANDWIDTH)
        class StreamingProfile : SettingsNetwork(ActionTag.SETTINGS_NETWORK_STREAMING_PROFILE)
        class SpeedTest : SettingsNetwork(ActionTag.SETTINGS_NETWORK_SPEED_TEST)
    }

    sealed class SettingsNetworkStreamingProfile private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.SETTINGS_NETWORK_STREAMING_PROFILE, tag, pairs.toMap()) {
        class Set(val profile: ShadowClientStreamingProfile) : SettingsNetworkStreamingProfile(ActionTag.SETTINGS_NETWORK_STREAMING_PROFILE_SET, Property.VALUE to profile)
    }

    sealed class SettingsNetworkBandwidth private constructor(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.SETTINGS_NETWORK_BANDWIDTH, tag, pairs.toMap()) {
        /**
         * The Int is stored unchanged with no range check, so zero or negative values pass
         * straight through to every tracker.
         */
        class Set(val bandwidth: Int) : SettingsNetworkBandwidth(ActionTag.SETTINGS_NETWORK_BANDWIDTH_SET, Property.VALUE to bandwidth)
    }

    sealed class SettingsNetworkSpeedTest(tag: ActionTag) : Action(ScreenTag.SETTINGS_NETWORK_SPEED_TEST, tag) {
        /**
         * Launch maps to SETTINGS_NETWORK_SPEED_TEST_START, and Skip maps to
         * SETTINGS_NETWORK_SPEED_TEST_SKIP.
         */
        class Launch : SettingsNetworkSpeedTest(ActionTag.SETTINGS_NETWORK_SPEED_TEST_START)
        class Skip : SettingsNetworkSpeedTest(ActionTag.SETTINGS_NETWORK_SPEED_TEST_SKIP)
    }

    /**
     * This group accepts pairs, but none of its subclasses pass any, so its params maps are empty.
     */
    sealed class SettingsHelp(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.SETTINGS_HELP, tag, pairs.toMap()) {
        class RestartShadow : SettingsHelp(ActionTag.SETTINGS_HELP_RESTART_SHADOW)
        class DisplaySafeMode : SettingsHelp(ActionTag.SETTINGS_HELP_DISPLAY_SAFE_MODE)
        class SendLogs : SettingsHelp(ActionTag.SETTINGS_HELP_SEND_LOGS)
    }

    /**
     * Shares ScreenTag.SHUTDOWN_CONFIRMATION with Power; the action tag, SETTINGS_SHUTDOWN_* here
     * versus HOME_POWER_* there, shows which flow produced the event.
     */
    sealed class SettingsShutdown(tag: ActionTag) : Action(ScreenTag.SHUTDOWN_CONFIRMATION, tag) {
        class Confirm : SettingsShutdown(ActionTag.SETTINGS_SHUTDOWN_CONFIRM)
        class Cancel : SettingsShutdown(ActionTag.SETTINGS_SHUTDOWN_CANCEL)
    }

    sealed class UpdateOptional(tag: ActionTag) : Action(ScreenTag.UPDATE_OPTIONAL, tag) {
        class Accept : UpdateOptional(ActionTag.UPDATE_OPTIONAL_ACCEPT)
        class Skip : UpdateOptional(ActionTag.UPDATE_OPTIONAL_SKIP)
    }

    sealed class UpdateSkipped(tag: ActionTag) : Action(ScreenTag.UPDATE_SKIPPED, tag) {
        class Understand : UpdateSkipped(ActionTag.UPDATE_SKIPPED_UNDERSTAND)
    }

    sealed class UpdateDiskFull(tag: ActionTag) : Action(ScreenTag.UPDATE_DISK_FULL, tag) {
        class Understand : UpdateDiskFull(ActionTag.UPDATE_DISK_FULL_UNDERSTAND)
    }

    sealed class UpdateMandatory(tag: ActionTag) : Action(ScreenTag.UPDATE_MANDATORY, tag) {
        class Accept : UpdateMandatory(ActionTag.UPDATE_MANDATORY_ACCEPT)
    }

    sealed class UpdateEmergency(tag: ActionTag) : Action(ScreenTag.UPDATE_EMERGENCY, tag) {
        /**
         * Continue sends UPDATE_EMERGENCY_ACCEPT, while Retry sends UPDATE_EMERGENCY_RETRY.
         */
        class Continue : UpdateEmergency(ActionTag.UPDATE_EMERGENCY_ACCEPT)
        class Retry : UpdateEmergency(ActionTag.UPDATE_EMERGENCY_RETRY)
    }

    /**
     * This group accepts pairs, but none of its subclasses pass any, so every Overlay event has
     * empty params.
     */
    sealed class Overlay(tag: ActionTag, vararg pairs: Pair<Property, Any>) : Action(ScreenTag.OVERLAY, tag, pairs.toMap()) {
        class Dismiss : Overlay(ActionTag.OVERLAY_DISMISS)
        /**
         * Inside Overlay, the simple names Home, Settings and Power resolve to these nested
         * classes, so the outer groups with those names must be written as Analytics.Home,
         * Analytics.Settings and Analytics.Power here.
         */
        class Home : Overlay(ActionTag.OVERLAY_HOME)
        class Settings : Overlay(ActionTag.OVERLAY_SETTINGS)
        class Power : Overlay(ActionTag.OVERLAY_POWER)
        class Gamepad : Overlay(ActionTag.OVERLAY_CONTROLLER)
        class Keyboard : Overlay(ActionTag.OVERLAY_KEYBOARD)
        class MouseMode : Overlay(ActionTag.OVERLAY_MOUSE)
        class Shortcuts : Overlay(ActionTag.OVERLAY_SHORTCUTS)
        class RestartStreaming : Overlay(ActionTag.OVERLAY_RESTART_STREAMING)
    }

    sealed class OverlayShortcuts(tag: ActionTag, vararg pairs: Pair<Property, Any>) :
        Action(ScreenTag.OVERLAY_SHORTCUTS, tag, pairs.toMap()) {
        class Hide : OverlayShortcuts(ActionTag.OVERLAY_SHORTCUTS_HIDE)
        /**
         * Send stores shortcutName as VALUE, while Hide sends an empty map.
         */
        class Send(val shortcutName: String) : OverlayShortcuts(ActionTag.OVERLAY_SHORTCUTS_SEND, Property.VALUE to shortcutName)
    }

    sealed class OverlayMenuGamepad(tag: ActionTag) : Action(ScreenTag.OVERLAY_MENU_GAMEPAD_MODE, tag) {
        class VirtualController : OverlayMenuGamepad(ActionTag.OVERLAY_MENU_GAMEPAD_VIRTUAL_CONTROLLER)
        class GamepadAsMouse : OverlayMenuGamepad(ActionTag.OVERLAY_MENU_GAMEPAD_GAMEPAD_AS_MOUSE)
    }

    sealed class OverlayMenuTouchMode(tag: ActionTag) : Action(ScreenTag.OVERLAY_MENU_TOUCH_MODE, tag) {
        class Touch : OverlayMenuTouchMode(ActionTag.OVERLAY_MENU_TOUCH_MODE_TOUCH)
        class Trackpad : OverlayMenuTouchMode(ActionTag.OVERLAY_MENU_TOUCH_MODE_TRACKPAD)
    }

    sealed class Renderer(tag: ActionTag) : Action(ScreenTag.RENDERER, tag) {
        /**
         * This class logs screen RENDERER with action RENDERER_OVERLAY, unlike the Overlay group,
         * whose events use screen OVERLAY. Inside Renderer, the simple name Overlay means this
         * class, so the outer group must be written as Analytics.Overlay here.
         */
        class Overlay : Renderer(ActionTag.RENDERER_OVERLAY)
    }

    // endregion

    fun log(action: Action) {
        // Every tracker receives the same Action instance, in array order. Nothing catches
        // exceptions, so if one tracker throws, the loop stops and the later trackers never
        // receive the event.
        trackers.forEach { tracker ->
            tracker.log(action)
        }
    }

    fun logError(err: ShadowError) {
        // Uses the same fan-out for errors. No Action is built, so errors reach the trackers
        // without any ScreenTag, ActionTag or params from this class, and a throwing tracker stops
        // the loop just as in log.
        trackers.forEach { tracker ->
            tracker.logError(err)
        }
    }

    fun logScreen(screen: ScreenTag) {
        // Forwards only the ScreenTag, with no ActionTag or params, through the trackers' log
        // overload that takes a ScreenTag rather than the Action overload used by log.
        trackers.forEach { tracker ->
            tracker.log(screen)
        }
    }
}
