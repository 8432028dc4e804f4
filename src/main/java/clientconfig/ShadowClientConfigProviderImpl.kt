/*
 * Builds the streaming client's connection configuration from constructor arguments, user
 * preferences, display and customer data resolved through Koin, and device checks. Most values are
 * read once during construction, in declaration order, so later preference changes do not affect
 * them. bitrate, userUuid and codec are getters that re-read preferences or customer data on each
 * access. The init block runs last: it reconciles the stored microphone preference with the
 * RECORD_AUDIO permission and then fixes disableInitialMicrophone.
 */
package clientconfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Size
import androidx.core.content.ContextCompat
import com.sylemex.shadow.core.ShadowClientAudioCodec
import com.sylemex.shadow.core.ShadowClientAudioPlayerMode
import com.sylemex.shadow.core.ShadowClientDecoderType
import com.sylemex.shadow.core.ShadowClientDeviceConfiguration
import com.sylemex.shadow.core.ShadowClientPainterType
import com.sylemex.shadow.core.ShadowClientRendererType
import com.sylemex.shadow.core.ShadowClientStreamingProfile
import com.sylemex.shadow.core.ShadowClientVideoChroma
import com.sylemex.shadow.core.ShadowClientVideoCodec
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.preferences.AudioQuality
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.ApplicationConfiguration
import com.sylemex.shadow.core.utils.ModelUtils
import com.sylemex.shadow.core.utils.TvUtils
import java.util.UUID
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShadowClientConfigProviderImpl(
    private val context: Context,
    applicationConfiguration: ApplicationConfiguration,
    override val clientIp: String,
    override val clientPort: Short,
    override val clientToken: String,
    override val displaySafeMode: Boolean,

    ) : ClientConfigProvider(), KoinComponent {

    /**
     * inject returns lazy holders, but the property initializers below read them, so the services
     * are resolved during construction and must already be registered in Koin.
     */
    private val preferencesServiceLazy = inject<PreferencesService>()
    private val displayManagerLazy = inject<InternalDisplayManager>()
    private val customerServiceLazy = inject<CustomerService>()

    private val preferencesService get() = preferencesServiceLazy.value
    private val displayManager get() = displayManagerLazy.value
    private val customerService get() = customerServiceLazy.value

    /**
     * A snapshot taken at construction; toggling the preference afterwards leaves this value
     * unchanged.
     */
    override val enableClipboardSync: Boolean = preferencesService.clipboardSyncEnabled

    override val appBundleIdentifier: String = "com.example.streamingapp"

    override val vrSystem: String = ""

    override val disableInitialResolution: Boolean = false
    override val disableInitialMicrophone: Boolean

    override val clientRole: String = "mainscreen"
    override val clientAgent: String =
        ModelUtils.getShadowAgent(applicationConfiguration) + "|" + ModelUtils.modelString

    /**
     * Asks the display manager for the primary display's preferred rate once, when the object is
     * created.
     */
    override val maxFrameRate: Float = displayManager.getPreferredFrameRate(InternalDisplay.PRIMARY)
    override val videoFrameRate: Float = 0f

    override val env: String = preferencesService.shadowEnvironment

    /**
     * A fresh random id for each instance, so each provider describes a separate streaming
     * session.
     */
    override val streamingSessionId = UUID.randomUUID().toString()
    override val videoResolution: Size = Size(0, 0)
    override val bitrate: Int
        get() = getStreamingBandwidth()
    override val automaticRendererStart = true
    /**
     * Falls back to an empty string when no customer is loaded.
     */
    override val userUuid: String
        get() = customerService.customer?.uuid ?: ""

    override val configuration: ShadowClientDeviceConfiguration = getDeviceConfiguration()
    override val rendererType = ShadowClientRendererType.MEDIA_CODEC
    override val decoderType = ShadowClientDecoderType.MEDIA_CODEC
    override val painterType = ShadowClientPainterType.MEDIA_CODEC
    override val audioPlayerMode = ShadowClientAudioPlayerMode.DEFAULT
    override val enableDynamicBitrate: Boolean = getDynamicBitrateEnabled()
    override val streamingProfile = getPreferredStreamingProfile()
    /**
     * Evaluated on every read: low-bandwidth mode selects H265, otherwise H264.
     */
    override val codec: ShadowClientVideoCodec
        get() {
            return if (preferencesService.streamingLowBandwidthModeEnabled) {
                ShadowClientVideoCodec.H265
            } else {
                ShadowClientVideoCodec.H264
            }
        }
    /**
     * Chosen once from the audio quality preference: REGULAR maps to OPUS and HIGH to FLAC.
     */
    override val audioCodec: ShadowClientAudioCodec =
        when (preferencesService.streamingAudioOutQuality) {
            AudioQuality.REGULAR -> ShadowClientAudioCodec.OPUS
            AudioQuality.HIGH -> ShadowClientAudioCodec.FLAC
        }
    override val videoChroma: ShadowClientVideoChroma = ShadowClientVideoChroma.VC420

    /**
     * Safe mode wins over the feature flag: with displaySafeMode true the result is false even
     * when featureMultiScreen is enabled, so both must allow multi-screen for true.
     */
    override val enableMultiScreen: Boolean = when {
        displaySafeMode -> false
        !applicationConfiguration.featureMultiScreen -> false
        else -> true
    }

    override val enableOpenTelemetry: Boolean = applicationConfiguration.getEnableOpenTelemetry()

    private fun getDeviceConfiguration(): ShadowClientDeviceConfiguration {
        // TV devices get the TV configuration, and every other device gets DEFAULT.
        if (TvUtils.isTv(context)) {
            return ShadowClientDeviceConfiguration.TV
        }

        return ShadowClientDeviceConfiguration.DEFAULT
    }

    private fun getDynamicBitrateEnabled(): Boolean {
        return preferencesService.streamingDynamicBitrateEnabled
    }

    private fun getStreamingBandwidth(): Int {
        return preferencesService.getStreamingBandwidth()
    }

    private fun getPreferredStreamingProfile(): ShadowClientStreamingProfile {
        return preferencesService.streamingProfile
    }


    /**
     * For example, permission denied with the preference on turns the preference off and sets
     * disableInitialMicrophone to true. Permission granted with the preference on leaves it
     * enabled and sets false.
     */
    init {
        /**
         * We will grab microphone only if we have microphone access and microphoneEnabled
         */
        val microphoneAccessGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED

        val microphoneEnabled = preferencesService.microphoneEnabled

        /**
         * If RECORD_AUDIO permission is not granted but microphone is enabled - disable microphone
         */
        if (!microphoneAccessGranted && microphoneEnabled) {
            // Persisting false stops the stored preference from claiming a microphone the app
            // cannot record from.
            preferencesService.microphoneEnabled = false
        }

        disableInitialMicrophone = !(microphoneAccessGranted && microphoneEnabled)
    }
}
