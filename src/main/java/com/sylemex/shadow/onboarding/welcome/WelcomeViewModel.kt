/*
 * Runs the welcome screen's login by mapping two service streams into one LiveData of
 * WelcomeState. Auth status updates choose the loading, error, device-flow or browser-flow state.
 * A present customer status sends the user to the home screen or, on TV, to input detection. A
 * flag set by login() lets pending statuses through only after the user asked to sign in.
 * handleActivityResult hands browser results back to the auth service's callback, and both
 * subscriptions are disposed in onCleared.
 */
package com.sylemex.shadow.onboarding.welcome

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.utils.TvUtils
import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.onboarding.device.DeviceActivity
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers

class WelcomeViewModel(
    application: Application,
    private val authService: OAuthService,
    private val analytics: Analytics,
    customerService: CustomerService,
) : AndroidViewModel(application) {
    private val appContext: Context
        get() = getApplication<Application>().applicationContext

    val state = MutableLiveData<WelcomeState>(WelcomeState.Idle)
    private val disposables = CompositeDisposable()
    private var authRequested = false

    init {
        // Work runs on the io scheduler and results arrive on the main thread. The filter drops
        // pending statuses emitted before login() was called, so a leftover pending flow does not
        // open a browser or device screen by itself.
        authService.status()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .filter { !isPendingAuth(it) }
            .subscribe(::handleAuthStatus)
            .addTo(disposables)

        customerService.status()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .filter { it.isPresent }
            .subscribe { navigateAfterLogin() }
            .addTo(disposables)
    }

    // Pending statuses are skipped until the user has asked to log in.
    private fun isPendingAuth(status: OAuthStatus): Boolean {
        if (authRequested) {
            return false
        }
        return status is OAuthStatus.Pending || status is OAuthStatus.PendingBrowser
    }

    private fun handleAuthStatus(authStatus: OAuthStatus) {
        val nextState = when {
            authStatus is OAuthStatus.Authenticating -> WelcomeState.Loading
            authStatus is OAuthStatus.Pending -> {
                // Clearing the flag filters out later pending emissions again until the next
                // login() call.
                authRequested = false
                WelcomeState.WelcomeSuccess(DeviceActivity.createIntent(appContext))
            }
            authStatus is OAuthStatus.PendingBrowser -> {
                authRequested = false
                WelcomeState.WelcomePendingLogin(authStatus.intent, authStatus.requestCode)
            }
            authStatus is OAuthStatus.Authenticated -> WelcomeState.Loading
            authStatus is OAuthStatus.Disconnected -> {
                val error = authStatus.throwable
                // If there is no throwable, or its cause is an InterruptedException, the screen
                // goes back to idle without showing an error.
                if (error != null && error.cause !is InterruptedException) {
                    WelcomeState.WelcomeError(error)
                } else {
                    WelcomeState.Idle
                }
            }
            else -> WelcomeState.Idle
        }

        // postValue lets this run from any thread; if several posts land before the main thread
        // handles them, only the last one is delivered.
        state.postValue(nextState)
    }

    private fun navigateAfterLogin() {
        val nextState = if (TvUtils.isTv(appContext)) {
            WelcomeState.WelcomeSuccess(InputDetectionActivity.createIntent(appContext))
        } else {
            analytics.log(Analytics.Welcome.LoggingIn())
            WelcomeState.WelcomeSuccess(HomeActivity.createIntent(appContext))
        }

        state.postValue(nextState)
    }

    fun resetToIdle() {
        state.postValue(WelcomeState.Idle)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true only when the current status is PendingBrowser with a callback and that
        // callback accepts the result; otherwise the activity falls back to its default handling.
        val status = authService.currentStatus()
        if (status is OAuthStatus.PendingBrowser) {
            val result = status.onResult
            if (result != null) {
                return result(requestCode, resultCode, data)
            }
        }
        return false
    }

    fun login() {
        val authState = authService.currentStatus()
        // Login is ignored unless the service is Disconnected, so repeated taps during an ongoing
        // attempt start nothing new.
        if (authState !is OAuthStatus.Disconnected) {
            return
        }
        authRequested = true
        if (TvUtils.isTv(appContext)) {
            authService.requestDeviceAuth()
        } else {
            authService.requestAuth()
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
