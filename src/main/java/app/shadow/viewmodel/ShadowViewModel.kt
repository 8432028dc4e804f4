/*
 * Bridges the app's Rx service streams into LiveData for the home screen and forwards user actions
 * back to the services. The init block subscribes to VM status, auth status, customer status,
 * payment expiry, the feedback and rating trackers, network state and OAuth status. Every
 * subscription is added to one CompositeDisposable, which onCleared disposes. Errors reach the UI
 * either wrapped in Event on errorEvents or as bare values on the dedicated newcomer, terminated
 * and not-activated fields. Renderer and settings launches, VM shutdown, logout and IPv4 fallback
 * are direct calls into the injected services and preferences.
 */
package app.shadow.viewmodel

import android.app.Application
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import event.Event

import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.analytics.models.PendingSessionFeedback
import com.sylemex.shadow.core.api.service.analytics.trackers.InAppRatingTracker
import com.sylemex.shadow.core.api.service.analytics.trackers.SessionFeedbackTracker
import com.sylemex.shadow.core.api.service.customer.CustomerService
import com.sylemex.shadow.core.api.service.customer.models.Customer
import com.sylemex.shadow.core.api.service.customer.models.PaymentMethodExpiredStatus
import com.sylemex.shadow.core.api.service.oauth.OAuthService
import com.sylemex.shadow.core.api.service.oauth.models.OAuthStatus
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.ShadowService
import com.sylemex.shadow.core.api.service.shadow.ShadowService.AuthStatus.Disconnected
import com.sylemex.shadow.core.api.service.shadow.ShadowService.VmStatus.Stopped
import com.sylemex.shadow.core.api.service.shadow.renderer.ExternalDisplayMode
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.AppLifecycleObserver
import com.sylemex.shadow.core.utils.NetworkManager
import com.sylemex.shadow.core.utils.NetworkManager.NetworkState
import com.sylemex.shadow.core.utils.ShadowError
import com.sylemex.shadow.core.utils.ShadowError.AUTH_BANNED
import com.sylemex.shadow.core.utils.ShadowError.MOBILE_BACKGROUND_SOCKET_ERROR
import com.sylemex.shadow.core.utils.ShadowError.VMPROXY_SOCKET_READ_ERROR
import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.settings.SettingsActivity

import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason
import io.reactivex.rxjava3.schedulers.Schedulers.io
import io.reactivex.rxjava3.disposables.CompositeDisposable

import timber.log.Timber

/**
 * customerService, sessionFeedbackTracker and inAppRatingTracker are plain constructor parameters,
 * so only property initializers and the init block can use them, not later methods.
 */
class ShadowViewModel(
    application: Application,
    customerService: CustomerService,
    sessionFeedbackTracker: SessionFeedbackTracker,
    inAppRatingTracker: InAppRatingTracker,
    private val preferences: PreferencesService,
    private val internalDisplayManager: InternalDisplayManager,
    private val shadowService: ShadowService,
    private val authService: OAuthService,
    private val networkManager: NetworkManager,
    private val analytics: Analytics,
    private val appLifecycleObserver: AppLifecycleObserver
) : AndroidViewModel(application) {

    /**
     * Read once at construction; if no customer is loaded yet, this stays null and is never
     * refreshed.
     */
    val customerEmail = customerService.customer?.email
    val pendingFeedback = MutableLiveData<Event<PendingSessionFeedback>>()
    val pendingRating = MutableLiveData<Event<Unit>>()

    /**
     * Fed from three places: VM stop errors, auth disconnect errors other than AUTH_BANNED, and
     * ERROR finishes reported through onClientDisconnected.
     */
    val errorEvents = MutableLiveData<Event<ShadowError>>()
    val newcomerError = MutableLiveData<ShadowError>()
    /**
     * Set both by a customer flagged as terminated (AUTH_TERMINATED) and by an auth disconnect
     * with AUTH_BANNED.
     */
    val terminatedError = MutableLiveData<ShadowError>()
    val notActivatedError = MutableLiveData<ShadowError>()
    val networkState = MutableLiveData<NetworkState>()
    /**
     * Holds the intent and request code of a pending browser logout; onActivityResult later passes
     * the matching result back to that same status.
     */
    val browserLogout = MutableLiveData<Pair<Intent, Int>>()
    val disconnected = MutableLiveData<Boolean>()

    val paymentExpired = MutableLiveData<Event<PaymentMethodExpiredStatus>>()

    private val disposables = CompositeDisposable()

    init {
        // Only Stopped states that carry an error pass the filter, which is what makes the cast
        // and the !! in the map step hold.
        shadowService.vmStatus
            .observeOn(mainThread())
            .subscribeOn(mainThread())
            .filter { it is Stopped && it.error != null }
            .map { (it as Stopped).error!! }
            .subscribe {
                analytics.logError(it)
                errorEvents.postValue(Event(it))
            }
            .addTo(disposables)

        shadowService.authStatus
            .observeOn(mainThread())
            .subscribeOn(mainThread())
            .filter { it is Disconnected && it.error != null }
            .map { (it as Disconnected).error!! }
            .subscribe {
                // A ban goes to terminatedError and, unlike every other auth error here, is not
                // logged to analytics.
                if (it == AUTH_BANNED) {
                    terminatedError.postValue(AUTH_BANNED)
                } else {
                    analytics.logError(it)
                    errorEvents.postValue(Event(it))
                }
            }
            .addTo(disposables)

        // Empty Optionals are dropped. The when takes the first matching flag, so a customer who
        // is both newcomer and terminated only produces AUTH_NEWCOMER.
        customerService.status()
            .observeOn(mainThread())
            .subscribeOn(mainThread())
            .filter { it.isPresent }
            .map { it.get() as Customer }
            .subscribe { customer ->
                when {
                    customer.isNewcomer -> {
                        val error = ShadowError.AUTH_NEWCOMER
                        newcomerError.postValue(error)
                        analytics.logError(error)
                    }
                    customer.isTerminated -> {
                        val error = ShadowError.AUTH_TERMINATED
                        terminatedError.postValue(error)
                        analytics.logError(error)
                    }
                    customer.isWaitingForActivation -> {
                        val error = ShadowError.AUTH_NOT_ACTIVATED
                        notActivatedError.postValue(error)
                        analytics.logError(error)
                    }
                    else -> Unit
                }
            }.addTo(disposables)

        // Every emission is posted, with no filtering, each time in a new Event.
        customerService.paymentMethodExpired()
            .observeOn(mainThread())
            .subscribeOn(mainThread())
            .subscribe { paymentExpired.postValue(Event(it)) }
            .addTo(disposables)

        sessionFeedbackTracker.pendingFeedback
            .observeOn(mainThread())
            .subscribeOn(mainThread())
            .filter { it.isPresent }
            .map { it.get() as PendingSessionFeedback }
            .subscribe { pendingFeedback.postValue(Event(it)) }
            .addTo(disposables)

        // Comparing with true lets only true emissions through, so false (or null, if the stream
        // allows it) never posts a rating prompt.
        inAppRatingTracker.pendingRating
            .observeOn(mainThread())
            .subscribeOn(mainThread())
            .filter { it == true }
            .subscribe { pendingRating.postValue(Event(Unit)) }
            .addTo(disposables)

        // There is no observeOn here; postValue hands the value to the main thread whichever
        // thread emits it.
        networkManager.state()
            .subscribeOn(mainThread())
            .subscribe { networkState.postValue(it) }
            .addTo(disposables)

        // This subscription observes on the io scheduler, so it also relies on postValue rather
        // than setValue.
        subscribeToAuthStatus()
    }

    // A socket read error while the app is (or just was) in the background is reported as a background socket error.
    private fun toShadowError(code: String): ShadowError? {
        // fromCode returns a nullable value; a null here makes onClientDisconnected skip logging
        // and posting. For example, a socket read error code arriving while in the background
        // yields MOBILE_BACKGROUND_SOCKET_ERROR instead.
        val error = ShadowError.fromCode(code)
        return when (error) {
            VMPROXY_SOCKET_READ_ERROR ->
                if (appLifecycleObserver.isInBackgroundOrForegroundWithinThreshold()) MOBILE_BACKGROUND_SOCKET_ERROR
                else error

            else -> error
        }
    }

    private fun subscribeToAuthStatus() {
        authService.status()
            .subscribeOn(mainThread())
            .observeOn(io())
            .subscribe { status ->
                when (status) {
                    is OAuthStatus.PendingBrowserLogout -> {
                        // The pair is consumed by the UI, and the result comes back through
                        // onActivityResult.
                        browserLogout.postValue(status.intent to status.requestCode)
                    }
                    is OAuthStatus.Disconnected -> {
                        // Always posts true; nothing in this class resets it to false.
                        disconnected.postValue(true)
                    }
                    else -> Unit
                }
            }
            .addTo(disposables)
    }

    fun logoutDevice() {
        authService.doDeviceLogout()
    }

    /**
     * Writes both the stored preference and the live flag on the service, so the running service
     * and the saved setting agree.
     */
    fun enableIpv4Fallback() {
        preferences.gapFallbackIpv4 = true
        shadowService.forceIPv4Fallback = true
    }

    /**
     * Disposing stops every stream set up in init and subscribeToAuthStatus from posting into this
     * ViewModel's LiveData.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * ASKED_TO_SHUTDOWN behaves like stopVm. ERROR posts nothing when errorCode is null or
     * unknown, and any other reason is ignored.
     */
    fun onClientDisconnected(reason: ShadowClientFinishReason, errorCode: String?) {
        Timber.d("Client disconnected: $reason")
        when (reason) {
            ShadowClientFinishReason.ASKED_TO_SHUTDOWN -> {
                shadowService.shutdownVM(false)
            }
            ShadowClientFinishReason.ERROR -> {
                errorCode?.let { code ->
                    toShadowError(code)?.let {
                        analytics.logError(it)
                        errorEvents.postValue(Event(it))
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Returns true only when a browser logout is pending and its onResult callback exists and
     * returns true; a null callback gives null == true, which is false.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val status = authService.currentStatus()

        return when {
            status is OAuthStatus.PendingBrowserLogout && status.onResult?.invoke(
                requestCode,
                resultCode,
                data
            ) == true -> true
            else -> false
        }
    }

    /**
     * The true argument is the only difference from stopVm, which passes false.
     */
    fun shutdownVmImmediately() {
        shadowService.shutdownVM(true)
    }

    fun stopVm() {
        shadowService.shutdownVM(false)
    }

    fun startRenderer(homeActivity: HomeActivity) {
        // External mode needs both the EXTERNAL preference and a secondary display. Otherwise the
        // renderer opens on the primary display, even when EXTERNAL is set.
        if (preferences.externalDisplayMode == ExternalDisplayMode.EXTERNAL && internalDisplayManager.hasSecondaryDisplay()) {
            RendererActivity.startForResult(
                homeActivity,
                internalDisplayManager.getSystemDisplayId(InternalDisplay.SECONDARY),
                duplicateOnPrimaryScreen = true
            )
        } else {
            RendererActivity.startForResult(
                homeActivity,
                internalDisplayManager.getSystemDisplayId(InternalDisplay.PRIMARY)
            )
        }
    }

    /**
     * Needs no state from this ViewModel; it only opens the settings screen from the given
     * activity.
     */
    fun openSettings(homeActivity: HomeActivity) {
        SettingsActivity.launch(homeActivity)
    }
}
