package app.logupload

import android.app.Application
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import app.logupload.LogUploadViewModel.UploadState
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.StorageService
import com.sylemex.shadow.core.logger.FileTree
import com.sylemex.shadow.core.modules.base.BaseOkHttpModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.LogUploadStandIn
import testing.idleUntil
import timber.log.Timber
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogUploadTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val preferences = PreferencesService(app)

    /** Builds the view model as DependencyModules does and waits for the upload's outcome. */
    private fun sendLogs(): UploadState {
        LogUploadStandIn.register()
        val client = BaseOkHttpModule.INSTANCE.baseOkHttpClientBuilder.build()
        val viewModel = LogUploadViewModel(StorageService(app, client, preferences))
        // Keeps stepping until the state is neither unset nor SendLogsIdle, so the value returned
        // is the upload's result.
        idleUntil { viewModel.getUploadState().value.let { it != null && it != UploadState.SendLogsIdle } }
        return viewModel.getUploadState().value!!
    }

    @After
    fun uproot() = Timber.uprootAll()

    @Test
    fun sendLogsUploadsTheLogFilesAndPublishesTheCode() {
        Timber.plant(FileTree(app, Log.INFO))
        Timber.i("session started")

        val state = sendLogs() as UploadState.SendLogsSuccess

        assertTrue(LogUploadStandIn.uploads[state.code]!!.getValue("logcat").contains("session started"))
        assertTrue(preferences.lastLogsSentTimestamp > 0)
    }

    @Test
    fun anUploadErrorPublishesTheFailure() {
        // The server refuses an empty log file (which the app's own file tree then leaves empty).
        Timber.uprootAll()
        // Leaves the logcat file in filesDir present but empty.
        File(app.filesDir, "logcat").writeText("")

        assertEquals(UploadState.SendLogsFailed, sendLogs())
    }
}
