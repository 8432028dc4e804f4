/*
 * Tests the audio and sound settings view models directly, without Koin. Each test builds
 * PreferencesService, a RendererService with a created client, and Analytics from an empty array.
 * It then uses setting items and checks the stored preference and the calls in
 * NativeClientStandIn.sent. Work and LiveData posts run through the main looper, so idle() follows
 * each action before a value is read. The microphone tests pass the view model's permission event
 * to a PermissionRequester on an AppCompatActivity, since a permission request needs an activity.
 */
package settings

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.permission.PermissionRequester
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.AudioQuality
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.client.config.base.ClientConfigProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.nativeclient.NativeClientStandIn
import testing.idleUntil
import ui.item.DialogRequest
import ui.item.SettingItem.CheckBoxItem
import ui.item.SettingItem.RadioButtonItem

@RunWith(RobolectricTestRunner::class)
class AudioSettingsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val preferences = PreferencesService(app)
    /**
     * The created client is what the codec and recording changes are sent to.
     */
    private val renderer = RendererService().apply { createClient(ClientConfigProvider.DUMMY) }
    private val analytics = Analytics(emptyArray())

    /**
     * Runs the main looper's queued work, where LiveData posts are delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun highQualitySendsFlacAndRegularSendsOpus() {
        val viewModel = AudioSettingsViewModel(app, preferences, renderer, analytics)
        viewModel.clearAppData()
        idle()

        fun choose(title: String) {
            (viewModel.customerEmail.value!!.first { it.title == title } as RadioButtonItem).action()
            idle()
            // getContentIfNotHandled consumes the event, so it can be read only once.
            val click = viewModel.emailData.value!!.getContentIfNotHandled() as DialogRequest.ClickAction
            // The client runs, so the codec restart's message will close the screen.
            assertTrue(click.autoDismiss)
            // The choice is applied only here, by running the dialog's action.
            click.onAction()
            idle()
        }
        choose("High")
        assertEquals(AudioQuality.HIGH, preferences.streamingAudioOutQuality)
        choose("Regular")

        assertEquals(AudioQuality.REGULAR, preferences.streamingAudioOutQuality)
        // High sends FLAC and Regular sends OPUS, in the order chosen.
        assertEquals(listOf("sendAudioOutCodec(FLAC)", "sendAudioOutCodec(OPUS)"), NativeClientStandIn.sent)
    }

    private fun microphoneSwitch(): Pair<SoundSettingsViewModel, CheckBoxItem> {
        val viewModel = SoundSettingsViewModel(app, preferences, renderer, analytics)
        viewModel.clearAppData()
        idle()
        return viewModel to viewModel.customerEmail.value!!.first { it.title == "Microphone" } as CheckBoxItem
    }

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()

    @Test
    fun theMicrophoneSwitchAsksForRecordAudioFirst() {
        val (viewModel, microphone) = microphoneSwitch()
        val activity = activity()
        val requester = PermissionRequester(activity)

        microphone.action(true)
        idle()
        // The view model emits a permission event, and the requester turns it into a system
        // request.
        requester.requestPermission(viewModel.tvState.value!!.getContentIfNotHandled()!!)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // Nothing reaches the client before the permission is granted.
        assertEquals(emptyList<String>(), NativeClientStandIn.sent)

        // The grant enables the microphone and sends enableRecording(true).
        requester.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()

        assertTrue(preferences.microphoneEnabled)
        assertEquals(listOf("enableRecording(true)"), NativeClientStandIn.sent)
        // The stored change comes back to the switch.
        idleUntil { (viewModel.customerEmail.value!!.first { it.title == "Microphone" } as CheckBoxItem).checked }
        assertTrue((viewModel.customerEmail.value!!.first { it.title == "Microphone" } as CheckBoxItem).checked)
    }

    @Test
    fun aDeniedMicrophoneStaysOffAndSwitchingOffAsksNothing() {
        val (viewModel, microphone) = microphoneSwitch()
        val activity = activity()
        val requester = PermissionRequester(activity)

        microphone.action(true)
        idle()
        requester.requestPermission(viewModel.tvState.value!!.getContentIfNotHandled()!!)
        val asked = shadowOf(activity).lastRequestedPermission
        requester.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(preferences.microphoneEnabled)

        microphone.action(false)
        idle()
        // The denial and the switch-off each send enableRecording(false), so it appears twice.
        assertEquals(listOf("enableRecording(false)", "enableRecording(false)"), NativeClientStandIn.sent)
        // No new permission request: the one there is already handled.
        assertNull(viewModel.tvState.value!!.getContentIfNotHandled())
    }
}
