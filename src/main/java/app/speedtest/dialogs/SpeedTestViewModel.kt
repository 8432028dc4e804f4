package app.speedtest.dialogs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import fr.bmartel.speedtest.SpeedTestReport
import fr.bmartel.speedtest.SpeedTestSocket
import fr.bmartel.speedtest.inter.ISpeedTestListener
import fr.bmartel.speedtest.model.SpeedTestError as SpeedTestErrorType

/**
 * Measures the download rate from the speed test server of the user's gap, for the speed test
 * dialog. States come from the socket's threads, so they are posted.
 */
class SpeedTestViewModel(
    private val shadowService: ShadowService,
    private val speedTestDependency: SpeedTestSocket
) : ViewModel() {

    private val mutableState = MutableLiveData<SpeedTestState>(SpeedTestIdle)

    val state: LiveData<SpeedTestState> = mutableState

    private val listener = object : ISpeedTestListener {
        override fun onCompletion(report: SpeedTestReport) = mutableState.postValue(SpeedTestCompleted(report))

        override fun onProgress(percent: Float, report: SpeedTestReport) = mutableState.postValue(SpeedTestProgress(percent, report))

        override fun onError(speedTestError: SpeedTestErrorType, errorMessage: String) =
            mutableState.postValue(SpeedTestError(speedTestError, errorMessage))
    }

    init {
        speedTestDependency.addSpeedTestListener(listener)
    }

    /**
     * Downloads for a fixed time; without a signed-in gap there is no server to test against.
     */
    fun start() {
        val url = (shadowService.currentAuthStatus() as? ShadowService.AuthStatus.Authenticated)?.gapInfo?.speedTestUrl
        if (url.isNullOrEmpty()) {
            mutableState.value = SpeedTestError(SpeedTestErrorType.MALFORMED_URI, "No speed test server")
            return
        }
        speedTestDependency.startFixedDownload(url, DURATION_MS)
    }

    fun stop() {
        speedTestDependency.forceStopTask()
    }

    override fun onCleared() {
        super.onCleared()
        speedTestDependency.removeSpeedTestListener(listener)
    }

    private companion object {
        const val DURATION_MS = 10_000
    }
}
