package com.sylemex.shadow.onboarding.device

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds

class DeviceViewModel(
    application: Application,
    private val authService: OAuthService
): AndroidViewModel(application) {
    /**
     * These are set with postValue, so any thread can update them. Only the latest value posted
     * before the main thread runs is delivered.
     */
    val authenticatedLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Throwable>()
    val verificationCodeLiveData = MutableLiveData<VerificationCode>()
    val timeoutLiveData = MutableLiveData<Long>()
    private val statusDisposables = l9.a_2()
    private val timerDisposable = l9.a_2()

    init {
        val statusDisposable = authService.status()
            .I(k9.a_2.a())
            .V(ha.a_2.b())
            .R(::handleAuthStatus)
        ga.a_2.a(statusDisposable, statusDisposables)
    }

    private fun handleAuthStatus(status: OAuthStatus) {
        when (status) {
            is OAuthStatus.Disconnected -> status.throwable?.let {
                errorLiveData.postValue(it)
            }
            is OAuthStatus.Authenticated -> authenticatedLiveData.postValue(true)
            is OAuthStatus.Pending -> handlePendingStatus(status)
        }
    }

    private fun handlePendingStatus(status: OAuthStatus.Pending) {
        timerDisposable.e()

        verificationCodeLiveData.postValue(status.toVerificationCode())

        // Uses the device clock. toSeconds truncates, so 59_999 ms gives 59.
        val millisTilExpiration = status.expirationDate.time - Calendar.getInstance().timeInMillis
        val secondsTilExpiration = TimeUnit.MILLISECONDS.toSeconds(millisTilExpiration)
        // This is the delay until the final minute: a code expiring in 600 s starts ticking after
        // 540 s. With under 60 s left the delay is negative.
        val startTimer = secondsTilExpiration.seconds - 60.seconds
        val refreshPeriod = 1.seconds
        // Must equal timeoutTimerDisplay. Each tick n posts 60 - n - 1, so tick 0 posts 59 and
        // tick 59 posts 0.
        val totalCount = 60L

        // Counts down the remaining seconds during the last minute before the code expires
        val countdownDisposable = i9.o_2.E(startTimer.inWholeSeconds, refreshPeriod.inWholeSeconds, TimeUnit.SECONDS)
            .W(totalCount)
            .r { authService.cancelDeviceAuth() }
            .H { totalCount - it - refreshPeriod.inWholeSeconds }
            .u { timeoutLiveData.postValue(it) }
            .Q()
        ga.a_2.a(countdownDisposable, timerDisposable)
    }

    /**
     * timeoutTimerDisplay must stay equal to totalCount in handlePendingStatus.
     */
    private fun OAuthStatus.Pending.toVerificationCode() = VerificationCode(
        code = code,
        verificationUri = validationUri,
        verificationUriComplete = validationUriComplete,
        timeoutTimerDisplay = 60
    )

    fun requestDeviceCode() {
        authService.requestDeviceAuth()
    }

    override fun onCleared() {
        super.onCleared()

        statusDisposables.e()
        timerDisposable.e()

        // Clearing the view model also cancels device authorization, so the request does not
        // outlive the screen.
        authService.cancelDeviceAuth()
    }

    data class VerificationCode(
        val code: String,
        val verificationUri: String,
        val verificationUriComplete:
        String, val
        timeoutTimerDisplay: Long
    )
}
