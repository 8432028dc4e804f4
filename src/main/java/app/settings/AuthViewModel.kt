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

class AuthViewModel(
    application: Application,
    private val authService: OAuthService,
    private val shadowService: ShadowService,
    private val customerService: CustomerService
) : AndroidViewModel(application) {

    /**
     * Holds both subscriptions started in init until onCleared releases them.
     */
    private val disposables = l9.a_2()

    val emailData = MutableLiveData<String>()

    val pendingLogout = MutableLiveData<Pair<Intent, Int>>()

    val tvState = MutableLiveData<Boolean>()

    /**
     * Subscriptions start at construction, so the LiveData fields can hold values before any
     * observer attaches.
     */
    init {
        subscribeToAuthStatus()
        subscribeToCustomerEmail()
    }

    /**
     * Only two statuses are handled. A pending browser logout emits its intent and request code
     * for the UI to launch, and Disconnected sets tvState to true. Nothing here ever sets tvState
     * to false.
     */
    private fun subscribeToAuthStatus() {
        val disposable = authService.status()
            .V(ha.a_2.b())
            .I(k9.a_2.a())
            .R { status ->
                when (status) {
                    is OAuthStatus.PendingBrowserLogout -> pendingLogout.postValue(
                        status.intent to status.requestCode
                    )
                    is OAuthStatus.Disconnected -> tvState.postValue(true)
                    else -> {}
                }
            }
        ga.a_2.a(disposable, disposables)
    }

    /**
     * A missing customer or email is posted as an empty string, never null.
     */
    private fun subscribeToCustomerEmail() {
        val disposable = customerService.status()
            .V(ha.a_2.b())
            .I(k9.a_2.a())
            .H { optional ->
                optional.get()?.email ?: ""
            }
            .R { email -> emailData.postValue(email) }
        ga.a_2.a(disposable, disposables)
    }

    /**
     * True only when a browser logout is pending and its callback handles this result. Otherwise
     * false, so the caller handles it.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        val status = authService.currentStatus() as? OAuthStatus.PendingBrowserLogout
        return status?.onResult?.invoke(requestCode, resultCode, intent) ?: false
    }

    fun logout() {
        // TV devices use device logout; all others use the regular logout.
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
        disposables.e()
    }
}
