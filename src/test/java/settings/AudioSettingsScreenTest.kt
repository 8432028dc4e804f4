/*
 * Drives the Audio settings screen with the app graph and a created renderer client. Choosing High
 * quality is expected to be stored and sent to the client. Denying the microphone permission is
 * expected to lead to the app details settings.
 */
package settings

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.R
import com.sylemex.shadow.core.api.service.preferences.AudioQuality
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import com.sylemex.shadow.settings.view.SettingsNodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.nativeclient.NativeClientStandIn
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class AudioSettingsScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = appGraph()
    private val preferences = koin.get<PreferencesService>()

    @Test
    fun highQualityIsStoredAndSentAndADeniedMicrophoneOffersTheAppSettings() {
        // Creates the client that the codec change is sent to.
        koin.get<RendererService>().createClient(ClientConfigProvider.DUMMY)
        val audio = openSection("Audio")
        val list = audio.findViewById<RecyclerView>(R.id.list_recycler)

        // Tapping the row's value opens a sub-screen of choices.
        list.row("Audio out quality").findViewById<android.view.View>(R.id.settings_item_group_value).performClick()
        // Opens the activity the audio screen started and picks High there.
        open(audio.started<SettingsNodeActivity>()).findViewById<RecyclerView>(R.id.list_recycler).click("High")
        idleUntil { NativeClientStandIn.sent.isNotEmpty() }
        assertEquals(AudioQuality.HIGH, preferences.streamingAudioOutQuality)
        // High quality is sent to the client as FLAC.
        assertEquals(listOf("sendAudioOutCodec(FLAC)"), NativeClientStandIn.sent)

        list.click("Microphone")
        idleUntil { shadowOf(audio).lastRequestedPermission != null }
        val asked = shadowOf(audio).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Passes the denial straight to the activity, as the system would.
        audio.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertFalse(preferences.microphoneEnabled)
        // Confirming the dialog after the denial starts the app details settings.
        confirm()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(audio).nextStartedActivity.action)
    }
}
