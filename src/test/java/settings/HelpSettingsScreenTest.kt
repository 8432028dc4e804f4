/*
 * Drives the Help section. Restart asks for confirmation, then takes the primary VM through
 * Stopping, Stopped, Starting and Started. Display safe mode starts RendererActivity for a result
 * with the safe-mode extra, and does so only once even across a recreate. Send logs uploads the
 * log file and shows the returned code. On a TV, an upload the server refuses shows a failure. The
 * help helper opens the section and taps a row, and dialogShows looks for the text in any fragment
 * view that is on screen.
 */
package settings

import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Looper.getMainLooper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.signIn
import com.sylemex.shadow.R
import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.ShadowService.VmStatus
import com.sylemex.shadow.core.await
import com.sylemex.shadow.core.models.VmSessionType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.LogUploadStandIn
import testing.idleUntil
import timber.log.Timber
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpSettingsScreenTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val koin = appGraph()

    /** Opens Help and taps the row shown as [title]. */
    private fun help(title: String): AppCompatActivity =
        (openSection("Help") as AppCompatActivity).apply { findViewById<RecyclerView>(R.id.list_recycler).click(title) }

    /** Whether a dialog of this screen shows [text] where it can be seen. */
    private fun AppCompatActivity.dialogShows(text: String) =
        supportFragmentManager.fragments.any { it.view?.let { view -> view.shows(text) && view.find(text).isShown } == true }

    @Test
    fun restartIsConfirmedFirstAndSafeModeOpensTheRendererInIt() {
        koin.signIn()
        val shadowService = koin.get<ShadowService>()
        shadowService.start(VmSessionType.PRIMARY)
        shadowService.vmStatus.await { it is VmStatus.Started }

        val help = help("Restart your cloud PC")
        // skip(1) drops the first value the new subscription receives, so the recorded list starts
        // with the restart's own Stopping.
        val restarts = shadowService.vmStatus.skip(1).test()
        // Nothing restarts until the confirmation dialog's positive button is tapped.
        confirm()
        eventually { restarts.values().lastOrNull() is VmStatus.Started }
        assertEquals(listOf(VmStatus.Stopping::class, VmStatus.Stopped::class, VmStatus.Starting::class, VmStatus.Started::class),
            restarts.values().map { it::class })

        help.findViewById<RecyclerView>(R.id.list_recycler).click("Display safe mode")
        // The renderer is started only after main-looper work, so the test idles until the start
        // appears; peeking leaves the intent in place for startedForResult to take.
        idleUntil { shadowOf(help).peekNextStartedActivity()?.component?.className == RendererActivity::class.java.name }
        val renderer = help.startedForResult()
        assertEquals(RendererActivity::class.java.name, renderer.component!!.className)
        assertTrue(renderer.getBooleanExtra("extra_display_safe_mode", false))

        // Turning the phone does not open it again.
        shadowOf(app).clearNextStartedActivities()
        // recreate plays the part of a rotation; the started activities were cleared first, so any
        // start seen now would be a second launch.
        help.recreate()
        shadowOf(getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun sendLogsUploadsTheLogsAndShowsTheCode() {
        LogUploadStandIn.register()
        // This line has to appear in the logcat part of the upload.
        Timber.i("session started")

        val help = help("Send logs")

        // The stand-in keeps the uploads of earlier tests too; this one is the last.
        eventually { help.dialogShows(LogUploadStandIn.uploads.keys.last()) }
        // Each upload maps part names to contents, and its logcat part must hold the line logged
        // above.
        assertTrue(LogUploadStandIn.uploads.values.last().getValue("logcat").contains("session started"))
    }

    @Test
    fun onATvAFailedUploadShowsTheFailure() {
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        LogUploadStandIn.register()
        // The server refuses an empty log file.
        Timber.uprootAll()
        File(app.filesDir, "logcat").writeText("")

        val help = help("Send logs")

        eventually { help.dialogShows("Sending failed") }
    }
}
