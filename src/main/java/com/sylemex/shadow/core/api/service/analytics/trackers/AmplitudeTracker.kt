/*
 * Turns the app's analytics screen tags, actions and errors into Amplitude events. Each public log
 * entry point picks an event name and a few event-specific properties, then passes them to
 * trackWithDefaults. That method merges them over a fresh snapshot of app, device, network and
 * streaming-preference values, adds user properties, stamps the customer and device identifiers
 * and calls Amplitude track. No state is kept between calls: every event rereads the preferences,
 * display manager, network manager and auth service at the moment it is sent. Unmapped screens,
 * unlisted actions and settings with no name or value are dropped without sending anything.
 */
package com.sylemex.shadow.core.api.service.analytics.trackers

import android.content.Context
import android.os.Build
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.trackers.base.AnalyticsTracker
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.preferences.AudioQuality
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.NetworkManager
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.UuidManager
import kotlin.math.round
import com.amplitude.android.Amplitude
import com.amplitude.core.events.BaseEvent
import timber.log.Timber

/**
 * Implements AnalyticsTracker on top of the injected Amplitude client. The other constructor
 * dependencies are read only to fill event properties, user properties and identifiers, so each
 * must be usable whenever a log call arrives.
 */
class AmplitudeTracker(
    private val amplitude: Amplitude,
    private val context: Context,
    private val applicationConfiguration: ApplicationConfiguration,
    private val preferencesService: PreferencesService,
    private val internalDisplayManager: InternalDisplayManager,
    private val customerService: CustomerService,
    private val authService: OAuthService,
    private val metricsTracker: MetricsTracker,
    private val networkManager: NetworkManager
) : AnalyticsTracker {
    /**
     * Event names, property keys and fixed values sent to Amplitude; changing any of these strings
     * changes what appears in the reports.
     */
    companion object {
        private const val EVENT_PAGE_VIEW = "page_view"
        private const val PARAM_EVENT_PAGE_NAME = "page_name"

        private const val EVENT_START_APP = "start_app"
        private const val EVENT_LOGIN_SUCCESS_APP = "login_success_app"
        private const val EVENT_CLICK_START_BUTTON = "click_start_button"
        private const val EVENT_CHANGE_SETTINGS = "change_settings"
        private const val EVENT_OPEN_OVERLAY = "open_overlay"
        private const val EVENT_SEND_SHORTCUT = "send_shortcut"
        private const val EVENT_VIEW_ERROR = "view_error"
        private const val EVENT_RATE_STREAM_SESSION = "rate_stream_session"

        /**
         * Keys for event-specific properties; PARAM_EVENT_SETTING_NAME carries the key of
         * whichever setting changed.
         */
        private const val PARAM_EVENT_SETTING_NAME = "setting_name"
        private const val PARAM_EVENT_SHORTCUT_NAME = "shortcut_name"
        private const val PARAM_EVENT_STREAMING_SESSION_RATING = "streaming_session_rating"
        private const val PARAM_EVENT_ERROR_CODE = "error_code"

        /**
         * Each setting key here has two roles. It names a property in the base snapshot built by
         * getBaseEventProperties, and getSettingName returns it as the value of setting_name,
         * after which log stores the new value under that same key. Renaming one therefore renames
         * both the snapshot entry and the change report.
         */
        private const val PARAM_EVENT_SETTING_CLIPBOARD_SYNC = "setting_clipboard_sync"
        private const val PARAM_EVENT_SETTING_MOUSE_SPEED = "setting_mouse_speed"
        private const val PARAM_EVENT_SETTING_RESOLUTION = "setting_resolution"
        private const val PARAM_EVENT_SETTING_FRAME_RATE = "setting_framerate"
        private const val PARAM_EVENT_SETTING_FILL_SCREEN = "setting_fill_screen"
        private const val PARAM_EVENT_SETTING_PORTRAIT_MODE = "setting_portrait_mode"
        private const val PARAM_EVENT_SETTING_SCALING = "setting_scaling"
        private const val PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_MODE = "setting_external_display_mode"
        private const val PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_RESOLUTION = "setting_external_display_resolution"
        private const val PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_FRAME_RATE = "setting_external_display_framerate"
        private const val PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_FILL_SCREEN = "setting_external_display_fill_screen"
        private const val PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_SCALING = "setting_external_display_scaling"
        private const val PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_PORTRAIT_MODE = "setting_external_display_portrait_mode"
        /**
         * The HEVC key is filled from the low-bandwidth-mode preference and action, not from a
         * codec setting of its own.
         */
        private const val PARAM_EVENT_SETTING_HEVC = "setting_hevc"
        /**
         * getBaseEventProperties only ever sends this as false.
         */
        private const val PARAM_EVENT_SETTING_444 = "setting_444"
        private const val PARAM_EVENT_SETTING_MICROPHONE_ENABLE = "setting_microphone_enable"
        private const val PARAM_EVENT_SETTING_AUDIO_QUALITY = "setting_audio_quality"
        private const val PARAM_EVENT_SETTING_VIRTUAL_CONTROLLER = "setting_virtual_controller"
        private const val PARAM_EVENT_SETTING_PLAYSTATION_COMPATIBILITY = "setting_playstation_compatibility"
        private const val PARAM_EVENT_SETTING_GAMEPAD_AS_MOUSE = "setting_gamepad_as_mouse"
        private const val PARAM_EVENT_SETTING_CUSTOM_BANDWIDTH = "setting_custom_bandwidth"
        private const val PARAM_EVENT_SETTING_AUTO_BANDWIDTH = "setting_auto_bandwidth"
        private const val PARAM_EVENT_SETTING_IPV4_ONLY = "setting_ipv4_only"
        /**
         * The streaming protocol key holds the profile as mapped to tcp, udp or default by
         * ShadowClientStreamingProfile.toValue.
         */
        private const val PARAM_EVENT_SETTING_STREAMING_PROTOCOL = "setting_streaming_protocol"
        private const val PARAM_EVENT_SETTING_RENDERER = "setting_renderer"
        private const val PARAM_EVENT_SETTING_DECODER = "setting_decoder"

        /**
         * Context keys added to every event through getBaseEventProperties.
         */
        private const val PARAM_EVENT_LAUNCHER_ENVIRONMENT = "launcher_environment"
        private const val PARAM_EVENT_LAUNCHER_VERSION = "launcher_version"
        private const val PARAM_EVENT_LOCAL_NETWORK = "local_network"
        private const val PARAM_EVENT_LOCAL_DEVICE_PLATFORM = "local_device_platform"
        private const val PARAM_EVENT_MAIN_LOCAL_OS_VERSION = "main_local_os_version"
        private const val PARAM_EVENT_SESSION_ID = "session_id"
        private const val PARAM_EVENT_APP = "app"

        /**
         * User property keys set by getBaseUserProperties.
         */
        private const val PARAM_USER_LAST_APP = "last_app"
        private const val PARAM_USER_IS_LOGGED_IN = "is_logged_in"

        /**
         * Sent both as the app event property and as the last_app user property.
         */
        private const val VALUE_APP = "PC"

        /**
         * Values produced by the toValue mappings. VALUE_DEFAULT is also the fixed renderer and
         * decoder value and the fallback for streaming profiles with no protocol.
         */
        private const val VALUE_DEFAULT = "default"
        private const val VALUE_HIGH = "high"
        private const val VALUE_REGULAR = "regular"
        private const val VALUE_TCP = "tcp"
        private const val VALUE_UDP = "udp"

        /**
         * applicationConfiguration.isBeta() chooses between these for launcher_environment.
         */
        private const val VALUE_ENVIRONMENT_STABLE = "stable"
        private const val VALUE_ENVIRONMENT_BETA = "beta"
    }

    /**
     * Sends page_view with the screen's page name. Screens that getPageName maps to null
     * (APP_LIFECYCLE and APP_INTERNAL) return early and send nothing.
     */
    override fun log(screen: Analytics.ScreenTag) {
        val pageName = getPageName(screen) ?: return
        trackWithDefaults(
            amplitude = amplitude,
            eventName = EVENT_PAGE_VIEW,
            eventProperties = mapOf(
                PARAM_EVENT_PAGE_NAME to pageName
            )
        )
    }

    /**
     * Dispatches on the action's type. Each branch sends one event whose properties start from the
     * page name of the action's screen. Actions that match no branch fall into else and are not
     * tracked.
     */
    override fun log(action: Analytics.Action) {
        when (action) {
            is Analytics.AppLifecycle.Create -> {
                // start_app is sent for the create lifecycle action with only the page name added.
                trackWithDefaults(
                    amplitude = amplitude,
                    eventName = EVENT_START_APP,
                    eventProperties = getActionEventProperties(action)
                )
            }
            is Analytics.Welcome.LoggingIn,
            is Analytics.DeviceCode.LoggingIn -> {
                // The welcome-screen and device-code login paths both report login_success_app,
                // told apart only by their page_name.
                trackWithDefaults(
                    amplitude = amplitude,
                    eventName = EVENT_LOGIN_SUCCESS_APP,
                    eventProperties = getActionEventProperties(action)
                )
            }
            is Analytics.Home.Start -> {
                // click_start_button is sent for the home screen's start action.
                trackWithDefaults(
                    amplitude = amplitude,
                    eventName = EVENT_CLICK_START_BUTTON,
                    eventProperties = getActionEventProperties(action)
                )
            }
            is Analytics.SettingsGeneral.ClipboardSync,
            is Analytics.SettingsVideoDisplayResolution.Set,
            is Analytics.SettingsVideoDisplayFrameRate.Set,
            is Analytics.SettingsVideoDisplayResolution.FitToScreen,
            is Analytics.SettingsVideoDisplayResolution.PortraitMode,
            is Analytics.SettingsVideoDisplayScaling.Set,
            is Analytics.SettingsVideoExternalDisplayMode.Set,
            is Analytics.SettingsVideoExternalDisplayResolution.Set,
            is Analytics.SettingsVideoExternalDisplayFrameRate.Set,
            is Analytics.SettingsVideoExternalDisplayResolution.FitToScreen,
            is Analytics.SettingsVideoExternalDisplayScaling.Set,
            is Analytics.SettingsVideo.LowBandwidthMode,
            is Analytics.SettingsAudio.Microphone,
            is Analytics.SettingsAudioOutQuality.Set,
            is Analytics.SettingsControllers.VirtualController,
            is Analytics.SettingsControllers.ExtendedGamepadCompatibility,
            is Analytics.SettingsControllers.GamepadAsMouse,
            is Analytics.SettingsNetworkBandwidth.Set,
            is Analytics.SettingsNetwork.DynamicBitrate,
            is Analytics.SettingsGeneral.MouseSpeed,
            is Analytics.SettingsNetwork.IPv4Fallback,
            is Analytics.SettingsVideoExternalDisplayResolution.PortraitMode,
            -> {
                if (action !is Analytics.SettingsNetworkStreamingProfile.Set) {
                    // If either getSettingName or getSettingValue returns null, the whole log call
                    // returns and no change_settings event is sent. A type added to this branch
                    // therefore needs an entry in both functions.
                    val settingName = getSettingName(action) ?: return
                    val settingValue = getSettingValue(action) ?: return

                    // Example: a MouseSpeed action with value 80 sends setting_name =
                    // setting_mouse_speed and setting_mouse_speed = 80. trackWithDefaults adds
                    // these after the base snapshot, so the 80 replaces the snapshot's value for
                    // that key. The event therefore reports the action's value whatever the
                    // preferences held when the snapshot was read.
                    trackWithDefaults(
                        amplitude = amplitude,
                        eventName = EVENT_CHANGE_SETTINGS,
                        eventProperties = getActionEventProperties(action).toMutableMap<String, Any?>().apply {
                            put(PARAM_EVENT_SETTING_NAME, settingName)
                            put(settingName, settingValue)
                        }
                    )
                }
            }
            is Analytics.Renderer.Overlay -> {
                // open_overlay carries only the page name.
                trackWithDefaults(
                    amplitude = amplitude,
                    eventName = EVENT_OPEN_OVERLAY,
                    eventProperties = getActionEventProperties(action)
                )
            }
            is Analytics.OverlayShortcuts.Send -> {
                trackWithDefaults(
                    amplitude = amplitude,
                    eventName = EVENT_SEND_SHORTCUT,
                    eventProperties = getActionEventProperties(action).toMutableMap().apply {
                        // Only the shortcut name is added next to the page name.
                        put(PARAM_EVENT_SHORTCUT_NAME, action.shortcutName)
                    }
                )
            }
            is Analytics.SessionFeedbackRating.Set -> {
                trackWithDefaults(
                    amplitude = amplitude,
                    eventName = EVENT_RATE_STREAM_SESSION,
                    eventProperties = getActionEventProperties(action).toMutableMap<String, Any?>().apply {
                        // Only the rating is taken from the feedback input; no other part of it is
                        // sent.
                        put(PARAM_EVENT_STREAMING_SESSION_RATING, action.feedbackInput.rating)
                    }
                )
            }
            else -> Unit
        }
    }

    /**
     * Sends view_error with the error's full code. Unlike the action events, no page_name is
     * added, so the properties are the base snapshot plus error_code.
     */
    override fun logError(err: ShadowError) {
        trackWithDefaults(amplitude, EVENT_VIEW_ERROR, mapOf(PARAM_EVENT_ERROR_CODE to err.fullCode))
    }

    /**
     * Maps each screen tag to its reported page name. The when is an expression with no else, so
     * each new ScreenTag value needs a branch here before the code compiles. Returning null is how
     * a screen is kept out of page_view events.
     */
    private fun getPageName(tag: Analytics.ScreenTag): String? {
        return when (tag) {
            Analytics.ScreenTag.SPLASH -> "splash"
            Analytics.ScreenTag.WELCOME -> "welcome"
            Analytics.ScreenTag.LOGIN_ERROR -> "login_error"
            Analytics.ScreenTag.HOME -> "home"
            Analytics.ScreenTag.HOME_ERROR -> "home_error"
            Analytics.ScreenTag.LOGIN_DEVICE_CODE -> "login_device_code"
            Analytics.ScreenTag.LOGIN_DEVICE_CODE_EXPIRED -> "login_device_code_expired"
            Analytics.ScreenTag.LOGIN_DEVICE_GENERIC_ERROR -> "login_device_generic_error"
            Analytics.ScreenTag.LOGIN_DEVICE_INVALID_TIME -> "login_device_invalid_time"
            Analytics.ScreenTag.LOGIN_DEVICE_NETWORK_ERROR -> "login_device_network_error"
            Analytics.ScreenTag.HOME_MENU -> "home_menu"
            Analytics.ScreenTag.IN_APP_RATING -> "in_app_rating"
            Analytics.ScreenTag.SESSION_FEEDBACK_RATING -> "session_feedback_rating"
            Analytics.ScreenTag.SESSION_FEEDBACK_APOLOGY -> "session_feedback_apology"
            Analytics.ScreenTag.SESSION_FEEDBACK_REFERRAL -> "session_feedback_referral"
            Analytics.ScreenTag.SESSION_FEEDBACK_THANKS -> "session_feedback_thanks"
            // Some reported names differ from the tag names, so reports must be searched by the
            // string: the queue screen is waiting_slot.
            Analytics.ScreenTag.QUEUE -> "waiting_slot"
            Analytics.ScreenTag.IPV4_FALLBACK -> "ipv4_fallback"
            Analytics.ScreenTag.INPUT_DETECTION -> "input_detection"
            // The renderer screen reports as invm and its loading screen as loader.
            Analytics.ScreenTag.RENDERER -> "invm"
            Analytics.ScreenTag.RENDERER_LOADING -> "loader"
            Analytics.ScreenTag.SHUTDOWN_CONFIRMATION -> "shutdown_confirmation"
            Analytics.ScreenTag.OVERLAY -> "overlay"
            Analytics.ScreenTag.OVERLAY_MENU_TOUCH_MODE -> "overlay_menu_touch_mode"
            Analytics.ScreenTag.OVERLAY_MENU_GAMEPAD_MODE -> "overlay_menu_gamepad_mode"
            Analytics.ScreenTag.OVERLAY_SHORTCUTS -> "overlay_shortcuts"
            Analytics.ScreenTag.SETTINGS -> "settings"
            Analytics.ScreenTag.SETTINGS_LOADING -> "settings_loading"
            Analytics.ScreenTag.SETTINGS_GENERAL -> "settings_general"
            Analytics.ScreenTag.SETTINGS_VIDEO -> "settings_video"
            Analytics.ScreenTag.SETTINGS_VIDEO_DISPLAY_RESOLUTION -> "settings_video_resolution"
            Analytics.ScreenTag.SETTINGS_VIDEO_DISPLAY_FRAME_RATE -> "settings_video_framerate"
            Analytics.ScreenTag.SETTINGS_VIDEO_DISPLAY_SCALING -> "settings_video_scaling"
            Analytics.ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_MODE -> "settings_video_external_display_mode"
            Analytics.ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_RESOLUTION -> "settings_video_external_display_resolution"
            Analytics.ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_FRAME_RATE -> "settings_video_external_display_frame_rate"
            Analytics.ScreenTag.SETTINGS_VIDEO_EXTERNAL_DISPLAY_SCALING -> "settings_video_external_display_scaling"
            Analytics.ScreenTag.SETTINGS_AUDIO -> "settings_audio"
            Analytics.ScreenTag.SETTINGS_AUDIO_OUT_QUALITY -> "settings_audio_out_quality"
            Analytics.ScreenTag.SETTINGS_CONTROLLERS -> "settings_controllers"
            Analytics.ScreenTag.SETTINGS_CONTROLLERS_VIRTUAL_LAYOUT -> "settings_controllers_virtual_layout"
            Analytics.ScreenTag.SETTINGS_NETWORK -> "settings_network"
            Analytics.ScreenTag.SETTINGS_NETWORK_BANDWIDTH -> "settings_network_bandwidth"
            Analytics.ScreenTag.SETTINGS_NETWORK_STREAMING_PROFILE -> "settings_network_streaming_profile"
            Analytics.ScreenTag.SETTINGS_NETWORK_SPEED_TEST -> "settings_network_speed_test"
            Analytics.ScreenTag.SETTINGS_NETWORK_SPEED_TEST_RESULT -> "settings_network_speed_test_result"
            Analytics.ScreenTag.SETTINGS_HELP -> "settings_help"
            Analytics.ScreenTag.SETTINGS_HELP_SEND_LOGS -> "settings_help_send_logs"
            Analytics.ScreenTag.ACCOUNT_UNPAID -> "account_unpaid"
            Analytics.ScreenTag.ACCOUNT_BANNED -> "account_banned"
            Analytics.ScreenTag.ACCOUNT_NO_SUBSCRIPTION -> "account_no_subscription"
            Analytics.ScreenTag.ACCOUNT_PENDING_ACTIVATION -> "account_pending_activation"
            Analytics.ScreenTag.ACCOUNT_ERROR -> "account_error"
            Analytics.ScreenTag.ACCOUNT_TERMINATED -> "account_terminated"
            // The remote-control screens report under companion names.
            Analytics.ScreenTag.REMOTE_CONTROL -> "companion"
            Analytics.ScreenTag.REMOTE_CONTROL_LOADING -> "companion_loading"
            Analytics.ScreenTag.REMOTE_CONTROL_HELP -> "companion_help"
            Analytics.ScreenTag.REMOTE_CONTROL_SHORTCUTS -> "companion_shortcuts"
            Analytics.ScreenTag.REMOTE_CONTROL_VIRTUAL_CONTROLLER -> "companion_virtual_controller"
            // REMOTE_CLIENT reports as secondary_selection.
            Analytics.ScreenTag.REMOTE_CLIENT -> "secondary_selection"
            Analytics.ScreenTag.UPDATE_OPTIONAL -> "update_optional"
            // Mandatory updates report as env_change, emergency updates as update_failed and
            // updates in progress as waiting_update.
            Analytics.ScreenTag.UPDATE_MANDATORY -> "env_change"
            Analytics.ScreenTag.UPDATE_SKIPPED -> "update_skipped"
            Analytics.ScreenTag.UPDATE_EMERGENCY -> "update_failed"
            Analytics.ScreenTag.UPDATE_IN_PROGRESS -> "waiting_update"
            Analytics.ScreenTag.UPDATE_DISK_FULL -> "update_disk_full"
            // These two tags have no page name. log(screen) drops them, and
            // getActionEventProperties sends page_name as null for actions on them.
            Analytics.ScreenTag.APP_LIFECYCLE,
            Analytics.ScreenTag.APP_INTERNAL -> null
        }
    }

    /**
     * Returns the property key for a settings action, or null for any other action, which makes
     * log skip it. It must cover the same types as getSettingValue, because log needs both results
     * to be non-null.
     */
    private fun getSettingName(action: Analytics.Action): String? {
        return when (action) {
            is Analytics.SettingsGeneral.ClipboardSync -> PARAM_EVENT_SETTING_CLIPBOARD_SYNC
            is Analytics.SettingsGeneral.MouseSpeed -> PARAM_EVENT_SETTING_MOUSE_SPEED
            is Analytics.SettingsVideoDisplayResolution.Set -> PARAM_EVENT_SETTING_RESOLUTION
            is Analytics.SettingsVideoDisplayFrameRate.Set -> PARAM_EVENT_SETTING_FRAME_RATE
            is Analytics.SettingsVideoDisplayResolution.FitToScreen -> PARAM_EVENT_SETTING_FILL_SCREEN
            is Analytics.SettingsVideoDisplayResolution.PortraitMode -> PARAM_EVENT_SETTING_PORTRAIT_MODE
            is Analytics.SettingsVideoDisplayScaling.Set -> PARAM_EVENT_SETTING_SCALING
            is Analytics.SettingsVideoExternalDisplayMode.Set -> PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_MODE
            is Analytics.SettingsVideoExternalDisplayResolution.Set -> PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_RESOLUTION
            is Analytics.SettingsVideoExternalDisplayFrameRate.Set -> PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_FRAME_RATE
            is Analytics.SettingsVideoExternalDisplayResolution.FitToScreen -> PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_FILL_SCREEN
            is Analytics.SettingsVideoExternalDisplayResolution.PortraitMode -> PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_PORTRAIT_MODE
            is Analytics.SettingsVideoExternalDisplayScaling.Set -> PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_SCALING
            is Analytics.SettingsVideo.LowBandwidthMode -> PARAM_EVENT_SETTING_HEVC
            is Analytics.SettingsAudio.Microphone -> PARAM_EVENT_SETTING_MICROPHONE_ENABLE
            is Analytics.SettingsAudioOutQuality.Set -> PARAM_EVENT_SETTING_AUDIO_QUALITY
            is Analytics.SettingsControllers.VirtualController -> PARAM_EVENT_SETTING_VIRTUAL_CONTROLLER
            is Analytics.SettingsControllers.ExtendedGamepadCompatibility -> PARAM_EVENT_SETTING_PLAYSTATION_COMPATIBILITY
            is Analytics.SettingsControllers.GamepadAsMouse -> PARAM_EVENT_SETTING_GAMEPAD_AS_MOUSE
            is Analytics.SettingsNetworkBandwidth.Set -> PARAM_EVENT_SETTING_CUSTOM_BANDWIDTH
            is Analytics.SettingsNetwork.DynamicBitrate -> PARAM_EVENT_SETTING_AUTO_BANDWIDTH
            is Analytics.SettingsNetworkStreamingProfile.Set -> PARAM_EVENT_SETTING_STREAMING_PROTOCOL
            is Analytics.SettingsNetwork.IPv4Fallback -> PARAM_EVENT_SETTING_IPV4_ONLY
            else -> null
        }
    }

    private fun getSettingValue(action: Analytics.Action): Any? {
        // Returns the new value to report for a settings action, or null for other actions.
        // Booleans, resolutions, frame rates and bandwidth pass through as given, and enums go
        // through the toValue mappings so they match the snapshot's strings. Scaling becomes a
        // whole percentage truncated by toInt: 1.25 becomes 125 and 0.999 becomes 99.
        return when (action) {
            is Analytics.SettingsGeneral.ClipboardSync -> action.active
            is Analytics.SettingsGeneral.MouseSpeed -> action.value
            is Analytics.SettingsVideoDisplayResolution.Set -> action.resolution
            is Analytics.SettingsVideoDisplayFrameRate.Set -> action.frameRate
            is Analytics.SettingsVideoDisplayResolution.FitToScreen -> action.active
            is Analytics.SettingsVideoDisplayResolution.PortraitMode -> action.active
            is Analytics.SettingsVideoDisplayScaling.Set -> (action.scaling * 100).toInt()
            is Analytics.SettingsVideoExternalDisplayMode.Set -> action.mode.toValue()
            is Analytics.SettingsVideoExternalDisplayResolution.Set -> action.resolution
            is Analytics.SettingsVideoExternalDisplayFrameRate.Set -> action.frameRate
            is Analytics.SettingsVideoExternalDisplayResolution.FitToScreen -> action.active
            is Analytics.SettingsVideoExternalDisplayResolution.PortraitMode -> action.active
            is Analytics.SettingsVideoExternalDisplayScaling.Set -> (action.scaling * 100).toInt()
            is Analytics.SettingsVideo.LowBandwidthMode -> action.active
            is Analytics.SettingsAudio.Microphone -> action.active
            is Analytics.SettingsAudioOutQuality.Set -> action.quality.toValue()
            is Analytics.SettingsControllers.VirtualController -> action.active
            is Analytics.SettingsControllers.ExtendedGamepadCompatibility -> action.active
            is Analytics.SettingsControllers.GamepadAsMouse -> action.active
            is Analytics.SettingsNetworkBandwidth.Set -> action.bandwidth
            is Analytics.SettingsNetwork.DynamicBitrate -> action.active
            is Analytics.SettingsNetworkStreamingProfile.Set -> action.profile.toValue()
            is Analytics.SettingsNetwork.IPv4Fallback -> action.active
            else -> null
        }
    }

    /**
     * Builds the one property every action event starts with: page_name for the action's screen,
     * which is null when getPageName has no name for it. mapOf gives a read-only map, so branches
     * that add properties first copy it with toMutableMap.
     */
    private fun getActionEventProperties(action: Analytics.Action) = mapOf(
        PARAM_EVENT_PAGE_NAME to getPageName(action.screen)
    )

    /**
     * Takes a snapshot of context and current settings. It is rebuilt for every tracked event, so
     * each event records the preferences and display choices in effect when it was sent. The
     * primary internal display supplies the main resolution, frame rate and scaling, and the
     * secondary one supplies the external-display values.
     */
    private fun getBaseEventProperties(): Map<String, *> {
        val primaryInternalDisplay = InternalDisplay.PRIMARY
        val secondaryInternalDisplay = InternalDisplay.SECONDARY
        val primaryExternalDisplay = preferencesService.externalDisplayMode
        // Scalings are read up front and turned into percentages in the map, truncated by toInt: a
        // scaling of 1.5 reports as 150.
        val primaryInternalDisplayScaling = internalDisplayManager.getPreferredScaling(primaryInternalDisplay)
        val secondaryInternalDisplayScaling = internalDisplayManager.getPreferredScaling(secondaryInternalDisplay)

        // Bandwidth is divided by 1_000_000, so a stored 25_000_000 reports as 25. The mouse speed
        // ratio is multiplied by 100 and rounded before toInt, so 1.237 reports as 124 instead of
        // being truncated to 123. The 444 flag is always false, renderer and decoder are always
        // default, and local_network is null when getNetworkType finds no known type.
        return mapOf(
            PARAM_EVENT_APP to VALUE_APP,
            PARAM_EVENT_SESSION_ID to metricsTracker.sessionId,
            PARAM_EVENT_LOCAL_NETWORK to getNetworkType(),
            PARAM_EVENT_LAUNCHER_ENVIRONMENT to if (applicationConfiguration.isBeta()) {
                // isBeta() alone decides; any configuration that is not beta reports stable.
                VALUE_ENVIRONMENT_BETA
            } else {
                VALUE_ENVIRONMENT_STABLE
            },
            PARAM_EVENT_LAUNCHER_VERSION to applicationConfiguration.versionName,
            PARAM_EVENT_LOCAL_DEVICE_PLATFORM to "Android",
            PARAM_EVENT_MAIN_LOCAL_OS_VERSION to Build.VERSION.RELEASE,

            PARAM_EVENT_SETTING_RESOLUTION to internalDisplayManager.getPreferredResolution(
                display = primaryInternalDisplay
            ),
            PARAM_EVENT_SETTING_FRAME_RATE to internalDisplayManager.getPreferredFrameRate(
                display = primaryInternalDisplay
            ),
            PARAM_EVENT_SETTING_FILL_SCREEN to preferencesService.displayFillScreenEnabled,
            PARAM_EVENT_SETTING_PORTRAIT_MODE to preferencesService.displayPortraitModeEnabled,
            PARAM_EVENT_SETTING_SCALING to (primaryInternalDisplayScaling * 100).toInt(),
            PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_MODE to primaryExternalDisplay.toValue(),
            PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_RESOLUTION to internalDisplayManager.getPreferredResolution(
                display = secondaryInternalDisplay
            ),
            PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_FRAME_RATE to internalDisplayManager.getPreferredFrameRate(
                display = secondaryInternalDisplay
            ),
            PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_FILL_SCREEN to preferencesService.externalDisplayFillScreenEnabled,
            PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_SCALING to (secondaryInternalDisplayScaling * 100).toInt(),
            PARAM_EVENT_SETTING_EXTERNAL_DISPLAY_PORTRAIT_MODE to preferencesService.externalDisplayPortraitModeEnabled,
            PARAM_EVENT_SETTING_HEVC to preferencesService.streamingLowBandwidthModeEnabled,
            PARAM_EVENT_SETTING_444 to false,
            PARAM_EVENT_SETTING_MICROPHONE_ENABLE to preferencesService.microphoneEnabled,
            PARAM_EVENT_SETTING_AUDIO_QUALITY to preferencesService.streamingAudioOutQuality.toValue(),
            PARAM_EVENT_SETTING_VIRTUAL_CONTROLLER to preferencesService.controlsGamePadVirtualEnabled,
            PARAM_EVENT_SETTING_PLAYSTATION_COMPATIBILITY to preferencesService.controlsGamePadCompatibilityEnabled,
            PARAM_EVENT_SETTING_GAMEPAD_AS_MOUSE to preferencesService.controlsGamepadAsMouseEnabled,
            PARAM_EVENT_SETTING_CUSTOM_BANDWIDTH to (preferencesService.getStreamingBandwidth() / 1_000_000),
            PARAM_EVENT_SETTING_AUTO_BANDWIDTH to preferencesService.streamingDynamicBitrateEnabled,
            PARAM_EVENT_SETTING_STREAMING_PROTOCOL to preferencesService.streamingProfile.toValue(),
            PARAM_EVENT_SETTING_RENDERER to VALUE_DEFAULT,
            PARAM_EVENT_SETTING_DECODER to VALUE_DEFAULT,
            PARAM_EVENT_SETTING_CLIPBOARD_SYNC to preferencesService.clipboardSyncEnabled,
            PARAM_EVENT_SETTING_MOUSE_SPEED to round(preferencesService.mouseSpeedRatio * 100).toInt(),
            PARAM_EVENT_SETTING_IPV4_ONLY to preferencesService.gapFallbackIpv4
        )
    }

    /**
     * User properties sent with every event: whether the auth service reports an authenticated
     * user at that moment, and the fixed app value.
     */
    private fun getBaseUserProperties(): Map<String, *> = mapOf(
        PARAM_USER_IS_LOGGED_IN to authService.isAuthenticated(),
        PARAM_USER_LAST_APP to VALUE_APP
    )

    /**
     * Reports the active network kind in lower case, for example a 4G connection gives 4G and then
     * 4g. The checks run in order, so Wi-Fi is reported whenever isCurrentNetworkWifi is true,
     * even if a later check would also match. A cellular generation other than the four listed, or
     * a network of none of the three kinds, gives null. The safe call before lowercase keeps that
     * null.
     */
    private fun getNetworkType(): String? {
        return when {
            networkManager.isCurrentNetworkWifi() -> "WIFI"
            networkManager.isCurrentNetworkEthernet() -> "ETHERNET"
            networkManager.isCurrentNetworkCellular() -> {
                when (networkManager.getCurrentNetworkCellularType()) {
                    NetworkManager.CellularNetworkType.CELLULAR_2G -> "2G"
                    NetworkManager.CellularNetworkType.CELLULAR_3G -> "3G"
                    NetworkManager.CellularNetworkType.CELLULAR_4G -> "4G"
                    NetworkManager.CellularNetworkType.CELLULAR_5G -> "5G"
                    else -> null
                }
            }
            else -> null
        }?.lowercase()
    }

    /**
     * Lower-case values for the external display mode. The base snapshot and the change event both
     * use this mapping, so they agree for the same mode.
     */
    private fun ExternalDisplayMode.toValue(): String = when (this) {
        ExternalDisplayMode.DISABLE -> "disabled"
        ExternalDisplayMode.DUAL_SCREEN -> "dual_screen"
        ExternalDisplayMode.EXTERNAL -> "external"
    }

    /**
     * Maps RELIABILITY to tcp and SPEED to udp. The other three profiles log an error through
     * Timber and report default, so the event is still sent.
     */
    private fun ShadowClientStreamingProfile.toValue(): String = when (this) {
        ShadowClientStreamingProfile.RELIABILITY -> VALUE_TCP
        ShadowClientStreamingProfile.SPEED -> VALUE_UDP
        ShadowClientStreamingProfile.DEFAULT,
        ShadowClientStreamingProfile.UNDEFINED,
        ShadowClientStreamingProfile.MANUAL -> {
            Timber.e("Invalid streaming profile: $this")
            VALUE_DEFAULT
        }
    }

    /**
     * Maps the two audio qualities to regular and high.
     */
    private fun AudioQuality.toValue(): String = when (this) {
        AudioQuality.REGULAR -> VALUE_REGULAR
        AudioQuality.HIGH -> VALUE_HIGH
    }

    // Builds the event with the base event and user properties merged in, then sends it.
    private fun trackWithDefaults(amplitude: Amplitude, eventName: String, eventProperties: Map<String, *> = emptyMap<String, Any>(), userProperties: Map<String, *> = emptyMap<String, Any>()) {
        // The amplitude parameter is the client that receives the event; every caller in this
        // class passes the injected field.
        val eventBuilder = BaseEvent()
        eventBuilder.eventType = eventName
        // Plus on maps keeps the right-hand value on duplicate keys, so caller properties override
        // base ones of the same name. The base map is rebuilt here on every call, which rereads
        // preferences and network state each time.
        eventBuilder.eventProperties = (getBaseEventProperties() + eventProperties).toMutableMap()
        // User properties merge the same way. No caller here passes any, so the default empty map
        // leaves only the base user properties.
        eventBuilder.userProperties = (getBaseUserProperties() + userProperties).toMutableMap()

        // userId is set only when a customer with a non-null uuid is loaded; otherwise userId is
        // left unset on the event.
        customerService.customer?.uuid?.let { custUUid ->
            eventBuilder.userId = custUUid
        }

        // deviceId comes from UuidManager for this context on every event.
        eventBuilder.deviceId = UuidManager.getUuid(context)

        // The fully built event is handed to the Amplitude client only after all properties and
        // identifiers are set.
        amplitude.track(eventBuilder)
    }
}
