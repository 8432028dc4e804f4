/*
 * Turns the OAuth and customer service streams into LiveData for the settings screen, and forwards
 * logout, store and shutdown actions to the services. Both subscriptions start in init and go into
 * one CompositeDisposable, which is cleared in onCleared. A pending browser logout is published as
 * an intent and request code. The activity result for it comes back through handleActivityResult,
 * which hands it to the callback of whichever pending-logout status is current at that moment.
 */
package app.settings

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.util2.IntentHelper
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.utils.TvUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AuthViewModel(
    application: Application,
    private val authService: OAuthService,
    private val shadowService: ShadowService,
    private val customerService: CustomerService
) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    val emailData = MutableLiveData<String>()

    /**
     * Holds the intent and request code from a PendingBrowserLogout status, for the screen to
     * launch.
     */
    val pendingLogout = MutableLiveData<Pair<Intent, Int>>()

    /**
     * Only ever set to true, when the status becomes Disconnected; nothing here resets it to
     * false.
     */
    val tvState = MutableLiveData<Boolean>()

    init {
        subscribeToAuthStatus()
        subscribeToCustomerEmail()
    }

    private fun subscribeToAuthStatus() {
        // Results are observed on the io scheduler, so postValue is used to hand them to the main
        // thread. Statuses other than the two matched cases are ignored.
        val disposable = authService.status()
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { status ->
                when (status) {
                    is OAuthStatus.PendingBrowserLogout -> pendingLogout.postValue(
                        status.intent to status.requestCode
                    )
                    is OAuthStatus.Disconnected -> tvState.postValue(true)
                    else -> {}
                }
            }
        disposables.add(disposable)
    }

    private fun subscribeToCustomerEmail() {
        // An empty optional or a customer with no email maps to "", so every status update posts
        // some string.
        val disposable = customerService.status()
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .map { optional ->
                optional.get()?.email ?: ""
            }
            .subscribe { email -> emailData.postValue(email) }
        disposables.add(disposable)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // Returns false when the current status is not a pending browser logout or has no onResult
        // callback. Otherwise the callback's answer tells the caller whether the result was
        // consumed.
        val status = authService.currentStatus() as? OAuthStatus.PendingBrowserLogout
        return status?.onResult?.invoke(requestCode, resultCode, intent) ?: false
    }

    fun logout() {
        // TV devices log out through the device logout flow, and all other devices through the
        // regular one.
        if (TvUtils.isTv(getApplication<Application>().applicationContext)) {
            authService.doDeviceLogout()
        } else {
            authService.doLogout()
        }
    }

    fun openPlayStoreListing() {
        val context = getApplication<Application>().applicationContext
        IntentHelper.openPlayStoreListing(context)
    }

    fun shutdown() {
        shadowService.shutdownVM(false)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing the subscriptions stops the services from posting into this view model after
        // it is cleared.
        disposables.clear()
    }
}
