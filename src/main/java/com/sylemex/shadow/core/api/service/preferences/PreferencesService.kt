/*
 * Typed, cached access to the app's shared preferences, with change notification. Each property
 * delegates to a ReadWriteProperty built by defaultProperty or enumProperty. Reads go through
 * getOrDefault, which checks the cache first and then PreferencesHelper; writes go through put
 * straight to PreferencesHelper. Once loaded, a cache entry changes only in
 * onSharedPreferenceChanged, clear and remove. onSharedPreferenceChanged maps the changed key back
 * to a Keys constant, stores the new raw value, then emits the constant on preferenceChange.
 */
package com.sylemex.shadow.core.api.service.preferences

import android.content.Context
import android.content.SharedPreferences
import com.sylemex.shadow.core.R
import com.sylemex.shadow.core.ShadowClientAudioCodec
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.utils.helper.PreferencesHelper
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferencesService(private val context: Context) : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Exposed publicly, so callers can write through it directly; such writes reach the cache only
     * through the change listener registered in init.
     */
    val helper = PreferencesHelper(context)
    /**
     * Emits the Keys constant of each recognised change after its cache entry is updated; as a
     * PublishSubject it delivers only changes made after subscription and replays nothing.
     */
    val preferenceChange: PublishSubject<Keys> = PublishSubject.create()
    /**
     * Holds raw stored values, not the property types: enum properties are cached as their name
     * String, the two bandwidths as String and the rating timestamps as Set<String>, so each read
     * must ask for the same stored type that was written.
     */
    private val cache = mutableMapOf<Keys, Any?>()

    /**
     * Evicts all cache entries before deleting every key's preference; the listener caches nothing
     * for a removed key, so a later read reloads from the helper.
     */
    fun clear() {
        cache.clear()
        Keys.values().map(Keys::id).forEach(helper::remove)
    }

    /**
     * Kept below the field declarations so helper, preferenceChange and cache are already
     * initialised when the listener is registered.
     */
    init {
        helper.registerOnPrefChangeListener(this)
    }

    /**
     * Each delegated property reads cache-first and writes through put; if the key is already
     * cached, a read right after a write returns the old value until onSharedPreferenceChanged
     * stores the new one.
     */
    var clipboardSyncEnabled by booleanProperty(Keys.CLIPBOARD_SYNC_ENABLED, false)
    var controlsGamepadAsMouseEnabled by booleanProperty(Keys.CONTROLS_GAMEPAD_AS_MOUSE, false)
    var controlsGamePadCompatibilityEnabled by booleanProperty(Keys.CONTROLS_GAME_PAD_COMPATIBILITY, false)
    var controlsGamePadVirtualEnabled by booleanProperty(Keys.CONTROLS_GAME_PAD_VIRTUAL, false)
    var controlsGamePadVirtualSlot by intProperty(Keys.CONTROLS_GAME_PAD_VIRTUAL_SLOT, 1)
    var controlsSpecialGesturesDisabled by booleanProperty(Keys.CONTROLS_SPECIAL_GESTURES, false)
    var debugOverlayEnabled by booleanProperty(Keys.DEBUG_OVERLAY, false)
    var displayFillScreenEnabled by booleanProperty(Keys.DISPLAY_FILL_SCREEN, false)
    var displayFrameRate by floatProperty(Keys.DISPLAY_FRAME_RATE, DEFAULT_FRAME_RATE)
    var displayPortraitModeEnabled by booleanProperty(Keys.DISPLAY_PORTRAIT_MODE, false)

    var displayResolution by stringProperty(Keys.DISPLAY_RESOLUTION, DEFAULT_RESOLUTION)

    var displayScaling by floatProperty(Keys.DISPLAY_SCALING, DEFAULT_SCALING)
    var externalDisplayFillScreenEnabled by booleanProperty(Keys.EXTERNAL_DISPLAY_FILL_SCREEN, false)
    var externalDisplayFrameRate by floatProperty(Keys.EXTERNAL_DISPLAY_FRAME_RATE, DEFAULT_FRAME_RATE)
    /**
     * Stored as the constant's name; a stored name that matches no ExternalDisplayMode constant
     * makes the getter throw from enumValueOf.
     */
    var externalDisplayMode by enumProperty(Keys.EXTERNAL_DISPLAY_MODE, ExternalDisplayMode.DISABLE)
    var externalDisplayPortraitModeEnabled by booleanProperty(Keys.EXTERNAL_DISPLAY_PORTRAIT_MODE, false)
    var externalDisplayResolution by stringProperty(Keys.EXTERNAL_DISPLAY_RESOLUTION, DEFAULT_RESOLUTION)
    var externalDisplayScaling by floatProperty(Keys.EXTERNAL_DISPLAY_SCALING, DEFAULT_SCALING)

    /**
     * Without these names Java would see isPendingFeedback() and setPendingFeedback(); the
     * annotations make them getIsPendingFeedback() and setIsPendingFeedback().
     */
    @get:JvmName("getIsPendingFeedback")
    @set:JvmName("setIsPendingFeedback")
    var isPendingFeedback by booleanProperty(Keys.FEEDBACK_PENDING, false)
    var forceRemoteControlAvailable by booleanProperty(Keys.FORCE_REMOTE_CONTROL_AVAILABLE, false)
    var gapFallbackIpv4 by booleanProperty(Keys.GAP_FALLBACK_IPV4, false)
    var graphicsDriversAutoUpdateAsked by booleanProperty(Keys.SHADOW_GRAPHICS_DRIVERS_ASKED, false)

    /**
     * Stored as a string set: setting [100, 100, 200] writes {"100", "200"}, so duplicates
     * collapse and order is whatever the set returns; entries that fail toLongOrNull are dropped
     * on read. The explicit Set<String> type argument makes put and getFromPreferences take their
     * Set branch.
     */
    var inAppRatingLastSessionsTimestamps: List<Long>
        get() = getOrDefault<Set<String>>(Keys.IN_APP_RATING_LAST_SESSIONS, mutableSetOf()).toList().mapNotNull(String::toLongOrNull)
        set(value) = put<Set<String>>(Keys.IN_APP_RATING_LAST_SESSIONS, value.map(Any::toString).toSet())

    var inAppRatingLastShownTimestamp by longProperty(Keys.IN_APP_RATING_LAST_SHOWN_TIME, 0L)
    var lastLogsSentTimestamp by longProperty(Keys.LOGS_LAST_SENT, 0L)
    var lastSessionTimestamp by longProperty(Keys.FEEDBACK_LAST_SESSION, 0L)
    var microphoneEnabled by booleanProperty(Keys.MICROPHONE_ENABLED, false)
    var mouseSpeedRatio by floatProperty(Keys.MOUSE_SPEED_RATIO, DEFAULT_MOUSE_SPEED_RATIO)
    var shadowEnvironment by stringProperty(Keys.SHADOW_ENVIRONMENT, "preprod")
    var startSessionAuto by booleanProperty(Keys.START_SESSION_AUTO, false)
    var streamingAudioOutCodec by enumProperty(Keys.STREAMING_AUDIO_OUT_CODEC, ShadowClientAudioCodec.OPUS)
    var streamingAudioOutQuality by enumProperty(Keys.STREAMING_AUDIO_OUT_QUALITY, AudioQuality.REGULAR)
    var streamingDynamicBitrateEnabled by booleanProperty(Keys.STREAMING_DYNAMIC_BITRATE, false)
    var streamingFirstSession by booleanProperty(Keys.STREAMING_FIRST_SESSION, true)
    var streamingLowBandwidthModeEnabled by booleanProperty(Keys.STREAMING_LOW_BANDWIDTH_MODE, false)
    var streamingProfile by enumProperty(Keys.STREAMING_PROFILE, ShadowClientStreamingProfile.SPEED)

    /**
     * Stored as a String and parsed with toInt, so a non-numeric stored value throws
     * NumberFormatException. The first load is cached with whatever default it used: if the helper
     * falls back to the default, a first call returns 15000000 and a later
     * getStreamingBandwidth(5) still returns 15000000 until the preference changes or is removed.
     */
    fun getStreamingBandwidth(defaultBandwidth: Int = STREAMING_BANDWIDTH_DEFAULT): Int =
        getOrDefault(Keys.STREAMING_BANDWIDTH, defaultBandwidth.toString()).toInt()

    var streamingSessionId by stringProperty(Keys.STREAMING_SESSION_ID, "")

    /**
     * Same String storage and default caching as getStreamingBandwidth, with 0 as the default.
     */
    fun getStreamingSpeedTestBandwidth(defaultBandwidth: Int = STREAMING_SPEED_TEST_BANDWIDTH_DEFAULT): Int =
        getOrDefault(Keys.STREAMING_SPEED_TEST_BANDWIDTH, defaultBandwidth.toString()).toInt()

    /**
     * Stored as the TouchMode constant's name under the TRACKPAD_MODE_ENABLED key.
     */
    var touchMode by enumProperty(Keys.TRACKPAD_MODE_ENABLED, TouchMode.TRACKPAD_MODE)
    var userBadges by stringProperty(Keys.USER_BADGES, "")
    var virtualGamepadLayout by stringProperty(Keys.VIRTUAL_GAMEPAD_LAYOUT, "gamepad_classic")

    /**
     * Each constant holds a string resource id; the actual preference key is that resource's text,
     * which onSharedPreferenceChanged resolves with context.getString to map changes back to
     * constants.
     */
    enum class Keys(val id: Int) {
        STREAMING_BANDWIDTH(R.string.pref_key_ocapture_quality),
        STREAMING_LOW_BANDWIDTH_MODE(R.string.pref_key_ocapture_hevc),
        STREAMING_PROFILE(R.string.pref_key_ocapture_profile),
        STREAMING_AUDIO_OUT_QUALITY(R.string.pref_key_ocapture_audio_out_quality),
        STREAMING_AUDIO_OUT_CODEC(R.string.pref_key_ocapture_audio_out_codec),
        STREAMING_DYNAMIC_BITRATE(R.string.pref_key_ocapture_dynamic_bitrate),
        DISPLAY_RESOLUTION(R.string.pref_key_display_resolution),
        DISPLAY_FILL_SCREEN(R.string.pref_key_display_fill_entire_screen),
        DISPLAY_FRAME_RATE(R.string.pref_key_display_framerate),
        DISPLAY_SCALING(R.string.pref_key_display_scaling),
        DISPLAY_PORTRAIT_MODE(R.string.pref_key_display_portrait_mode),
        MICROPHONE_ENABLED(R.string.pref_key_microphone_enable),
        CLIPBOARD_SYNC_ENABLED(R.string.pref_key_clipboard_sync_enable),
        CONTROLS_GAME_PAD_VIRTUAL(R.string.pref_key_gamepad_virtual),
        CONTROLS_GAME_PAD_COMPATIBILITY(R.string.pref_key_controls_extended_compat),
        CONTROLS_SPECIAL_GESTURES(R.string.pref_key_controls_gestures),
        CONTROLS_GAMEPAD_AS_MOUSE(R.string.pref_key_controls_gamepad_as_mouse_mode),
        EXTERNAL_DISPLAY_MODE(R.string.pref_key_external_display_mode),
        EXTERNAL_DISPLAY_RESOLUTION(R.string.pref_key_external_display_resolution),
        EXTERNAL_DISPLAY_FILL_SCREEN(R.string.pref_key_external_display_fill_entire_screen),
        EXTERNAL_DISPLAY_FRAME_RATE(R.string.pref_key_external_display_frame_rate),
        EXTERNAL_DISPLAY_SCALING(R.string.pref_key_external_display_scaling),
        EXTERNAL_DISPLAY_PORTRAIT_MODE(R.string.pref_key_external_display_portrait_mode),
        TRACKPAD_MODE_ENABLED(R.string.pref_key_trackpad_mode_enabled),
        MOUSE_SPEED_RATIO(R.string.pref_key_mouse_speed),
        STREAMING_SPEED_TEST_BANDWIDTH(R.string.pref_key_speedtest),
        CONTROLS_GAME_PAD_VIRTUAL_SLOT(R.string.pref_key_slot_virtual),
        VIRTUAL_GAMEPAD_LAYOUT(R.string.pref_key_debug_virtual_gamepad_layout),
        USER_BADGES(R.string.pref_key_badges),
        FEEDBACK_LAST_SESSION(R.string.pref_key_feedback_last_session),
        FEEDBACK_PENDING(R.string.pref_key_feedback_pending),
        STREAMING_SESSION_ID(R.string.pref_key_streaming_session_id),
        LOGS_LAST_SENT(R.string.pref_key_send_logs_date),
        SHADOW_GRAPHICS_DRIVERS_ASKED(R.string.pref_key_popup_drivers_shown),
        START_SESSION_AUTO(R.string.pref_key_start_session_auto),
        STREAMING_FIRST_SESSION(R.string.pref_key_streaming_first_session),
        GAP_FALLBACK_IPV4(R.string.pref_key_gap_fallback_ipv4),
        IN_APP_RATING_LAST_SESSIONS(R.string.pref_key_in_app_rating_last_sessions),
        IN_APP_RATING_LAST_SHOWN_TIME(R.string.pref_key_in_app_rating_last_shown_time),
        SHADOW_ENVIRONMENT(R.string.pref_key_debug_env),
        DEBUG_OVERLAY(R.string.pref_key_debug_overlay),
        FORCE_REMOTE_CONTROL_AVAILABLE(R.string.pref_key_force_remote_control_available),
    }

    /**
     * Builds the delegate shared by the typed helpers below. ValueType is reified, so the inlined
     * getOrDefault and put calls inside the object see the concrete type and pick the matching
     * PreferencesHelper method. thisRef is unused; the captured key and default fully identify the
     * value.
     */
    private inline fun <reified ValueType : Any> defaultProperty(key: Keys, default: ValueType): ReadWriteProperty<Any, ValueType> =
        object : ReadWriteProperty<Any, ValueType> {
            override fun getValue(thisRef: Any, property: KProperty<*>): ValueType = getOrDefault(key, default)
            override fun setValue(thisRef: Any, property: KProperty<*>, value: ValueType) = put(key, value)
        }

    /**
     * These wrappers pin ValueType to one of the supported types; for example, intProperty(key, 1)
     * yields an Int delegate that takes the Int branch.
     */
    private inline fun booleanProperty(key: Keys, default: Boolean) = defaultProperty(key, default)

    private inline fun floatProperty(key: Keys, default: Float) = defaultProperty(key, default)

    private inline fun intProperty(key: Keys, default: Int) = defaultProperty(key, default)

    private inline fun longProperty(key: Keys, default: Long) = defaultProperty(key, default)

    private inline fun stringProperty(key: Keys, default: String) = defaultProperty(key, default)

    /**
     * Persists enums by name through the String branch, so after a constant is renamed, values
     * stored under the old name make enumValueOf throw IllegalArgumentException on read.
     */
    private inline fun <reified EnumType : Enum<EnumType>> enumProperty(key: Keys, default: EnumType): ReadWriteProperty<Any, EnumType> =
        object : ReadWriteProperty<Any, EnumType> {
            override fun getValue(thisRef: Any, property: KProperty<*>): EnumType =
                enumValueOf<EnumType>(getOrDefault(key, default.name))

            override fun setValue(thisRef: Any, property: KProperty<*>, value: EnumType) = put(key, value.name)
        }

    // Only writes to the preferences; the cache is refreshed by onSharedPreferenceChanged
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified ValueType : Any> put(key: Keys, value: ValueType) {
        // A type with no branch here is silently not written, since the when has no else.
        when (ValueType::class) {
            Boolean::class -> helper.putBoolean(key.id, value as Boolean)
            Float::class -> helper.putFloat(key.id, value as Float)
            Int::class -> helper.putInt(key.id, value as Int)
            Long::class -> helper.putLong(key.id, value as Long)
            String::class -> helper.putString(key.id, value as String)
            Set::class -> helper.putStringSet(key.id, value as Set<String>)
        }
    }

    // Returns the cached value, loading and caching it from the preferences when missing
    private inline fun <reified ValueType : Any> getOrDefault(key: Keys, default: ValueType): ValueType =
        (cache[key] ?: getFromPreferences(key, default).also { cache[key] = it }) as ValueType

    /**
     * Returns null for any type without a branch; the cast in getOrDefault depends on these branch
     * types matching what put stores.
     */
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified ValueType : Any> getFromPreferences(key: Keys, default: ValueType): Any? =
        when (ValueType::class) {
            Boolean::class -> helper.getBoolean(key.id, default as Boolean)
            Float::class -> helper.getFloat(key.id, default as Float)
            Int::class -> helper.getInt(key.id, default as Int)
            Long::class -> helper.getLong(key.id, default as Long)
            String::class -> helper.getString(key.id, default as String)
            Set::class -> helper.getStringSet(key.id, default as Set<String>)
            else -> null
        }

    /**
     * Ignores ids that match no Keys constant, so other preferences in the same store neither
     * touch the cache nor emit; the match is a linear scan that resolves each constant's resource
     * string.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, id: String?) {
        Keys.values().firstOrNull { id == context.getString(it.id) }?.let { key ->
            preferences?.all?.get(id)?.also { cache[key] = it }
            preferenceChange.onNext(key)
        }
    }

    /**
     * Evicting before deleting means the next read loads from the helper instead of returning the
     * old cached value.
     */
    fun remove(key: Keys) {
        cache.remove(key)
        helper.remove(key.id)
    }

    /**
     * Written as a String to match what getStreamingBandwidth parses; the cache picks it up
     * through the listener, not here.
     */
    fun setStreamingBandwidth(bandwidth: Int) {
        helper.putString(Keys.STREAMING_BANDWIDTH.id, bandwidth.toString())
    }

    fun setStreamingSpeedTestBandwidth(bandwidth: Int) {
        helper.putString(Keys.STREAMING_SPEED_TEST_BANDWIDTH.id, bandwidth.toString())
    }

    companion object {
        const val DEFAULT_FRAME_RATE = 0f
        const val DEFAULT_MOUSE_SPEED_RATIO = 1f
        const val DEFAULT_RESOLUTION = ""
        const val DEFAULT_SCALING = 1f
        /**
         * Bounds and step for mouseSpeedRatio: 1 to 5 in steps of 0.1 gives 41 values; the
         * mouseSpeedRatio setter itself stores any Float without clamping.
         */
        const val MAX_MOUSE_SPEED_RATIO = 5f
        const val MIN_MOUSE_SPEED_RATIO = 1f
        const val STEP_MOUSE_SPEED_RATIO = 0.1f

        /**
         * Reaches storage only as a default of getStreamingBandwidth, where it becomes the String
         * "15000000".
         */
        private const val STREAMING_BANDWIDTH_DEFAULT = 15_000_000
        private const val STREAMING_SPEED_TEST_BANDWIDTH_DEFAULT = 0
    }
}
