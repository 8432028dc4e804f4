/*
 * Drives the device authorization flow for DeviceActivity by turning the OAuth service's status
 * stream into LiveData. A subscription opened at construction maps each status. A pending status
 * yields a code to display and restarts a countdown over the final minute before the code expires.
 * Authentication sets a flag, and a disconnect with a cause posts the error. The countdown cancels
 * the device authorization when it completes, and clearing the view model disposes both
 * subscriptions and cancels the authorization as well.
 */
package com.sylemex.shadow.onboarding.device

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds

class DeviceViewModel(
    application: Application,
    private val authService: OAuthService
): AndroidViewModel(application) {
    val authenticatedLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Throwable>()
    val verificationCodeLiveData = MutableLiveData<VerificationCode>()
    val timeoutLiveData = MutableLiveData<Long>()
    /**
     * Kept separate from timerDisposable so that a new pending status can drop the old countdown
     * without ending the status subscription.
     */
    private val statusDisposables = CompositeDisposable()
    private val timerDisposable = CompositeDisposable()

    init {
        // Statuses are handled on the io scheduler, so every LiveData write uses postValue, which
        // hands the value to the main thread.
        val statusDisposable = authService.status()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .subscribe(::handleAuthStatus)
        statusDisposable.addTo(statusDisposables)
    }

    private fun handleAuthStatus(status: OAuthStatus) {
        // A disconnect without a throwable is ignored, as is any other status type.
        when (status) {
            is OAuthStatus.Disconnected -> status.throwable?.let {
                errorLiveData.postValue(it)
            }
            is OAuthStatus.Authenticated -> authenticatedLiveData.postValue(true)
            is OAuthStatus.Pending -> handlePendingStatus(status)
            else -> Unit
        }
    }

    private fun handlePendingStatus(status: OAuthStatus.Pending) {
        // clear() disposes the previous countdown but keeps the composite usable, so only the
        // countdown for the latest pending status runs.
        timerDisposable.clear()

        verificationCodeLiveData.postValue(status.toVerificationCode())

        val millisTilExpiration = status.expirationDate.time - Calendar.getInstance().timeInMillis
        // Seconds are truncated, so 90.9 s left counts as 90. With no time left, tickCount is 0,
        // so take(0) completes at once and cancelDeviceAuth runs immediately.
        val secondsTilExpiration = TimeUnit.MILLISECONDS.toSeconds(millisTilExpiration)
        // Example: with the expiration 300 s away, the countdown waits 240 s, then ticks once a
        // second for 60 ticks and completes at 299 s.
        val startTimer = secondsTilExpiration.seconds - 60.seconds
        val refreshPeriod = 1.seconds
        // Must equal timeoutTimerDisplay. With a full minute left, each tick n posts 60 - n - 1,
        // so tick 0 posts 59 and tick 59 posts 0.
        val totalCount = 60L
        // With under a minute left, only the remaining seconds are counted down.
        val tickCount = secondsTilExpiration.coerceIn(0L, totalCount)

        // Counts down the remaining seconds during the last minute before the code expires
        val countdownDisposable = Observable.interval(startTimer.inWholeSeconds, refreshPeriod.inWholeSeconds, TimeUnit.SECONDS)
            .take(tickCount)
            .doOnComplete { authService.cancelDeviceAuth() }
            .map { tickCount - it - refreshPeriod.inWholeSeconds }
            .doOnNext { timeoutLiveData.postValue(it) }
            .subscribe()
        // Added to timerDisposable so that the next pending status or onCleared can stop it.
        countdownDisposable.addTo(timerDisposable)
    }

    /**
     * timeoutTimerDisplay is fixed at 60, the length of the countdown, and becomes the activity's
     * progress-bar maximum.
     */
    private fun OAuthStatus.Pending.toVerificationCode() = VerificationCode(
        code = code,
        verificationUri = validationUri,
        verificationUriComplete = validationUriComplete,
        timeoutTimerDisplay = 60
    )

    /**
     * Only starts the request; the resulting code or error arrives later through the status
     * subscription.
     */
    fun requestDeviceCode() {
        authService.requestDeviceAuth()
    }

    /**
     * Cancelling here ends any device authorization still pending when the screen goes away.
     */
    override fun onCleared() {
        super.onCleared()

        statusDisposables.clear()
        timerDisposable.clear()

        authService.cancelDeviceAuth()
    }

    /**
     * Carries everything the activity shows for one code: the short code, the address to type, the
     * complete address for the QR code and the countdown length.
     */
    data class VerificationCode(
        val code: String,
        val verificationUri: String,
        val verificationUriComplete:
        String, val
        timeoutTimerDisplay: Long
    )
}
