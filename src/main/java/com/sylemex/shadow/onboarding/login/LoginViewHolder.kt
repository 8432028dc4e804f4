/*
 * Drives a login screen: it wires the email and password fields, the login, back, forgot-password
 * and show-password buttons to a LoginViewModel, and turns the view model's login and
 * reset-password streams into button loading states, status messages and navigation. The
 * constructor does all the wiring and registers the holder as a lifecycle observer; onDestroy
 * undoes that registration. Field edits re-check the inputs to enable the login button, a login
 * tap reads both fields into viewModel.login, and each Resource emitted by the view model is
 * routed to a state handler. Errors from both flows share handleError and the single status view,
 * so the latest message replaces the previous one.
 */
package com.sylemex.shadow.onboarding.login

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.common.extensions.TextWatcherUtils
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.utils.Resource
import com.sylemex.shadow.common.service.auth.AuthService
import com.sylemex.shadow.common.service.shadow.ShadowService
import com.sylemex.shadow.common.widget.view.CompoundButton
import com.sylemex.shadow.common.widget.view.CompoundEditText
import com.sylemex.shadow.common.widget.view.StatusView
import com.sylemex.shadowcloudgaming.R
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.IOException

/**
 * The host passes in the lifecycle whose onCreate and onDestroy events this holder reacts to. The
 * contract is how it asks the host to navigate back, go home or note that a login started.
 */
class LoginViewHolder(
    private val view: View,
    private val viewModel: LoginViewModel,
    private val lifecycle: Lifecycle,
    private val contract: LoginContract
): DefaultLifecycleObserver, KoinComponent {

    /**
     * Resolved through Koin because the holder is a KoinComponent, rather than being passed in
     * like the other collaborators.
     */
    private val analytics: Analytics by inject()
    /**
     * Shared holder for both view-model stream subscriptions, so onDestroy can act on them
     * together.
     */
    private val compositeDisposable by lazy {
        CompositeDisposable()
    }
    /**
     * Starts true, so the first tap on the show-password button reveals the text. Each tap then
     * flips it.
     */
    private var passwordMasked = true

    init {
        // Registering here is what makes onCreate and onDestroy run for this holder.
        lifecycle.addObserver(this)
        val loginStream = viewModel.loginUiData
            .b(e.b.e0.b_2.b())
            .a(e.b.u.b.a_2.a())
        // The handler result is kept in compositeDisposable, which onDestroy acts on along with
        // the other stream.
        compositeDisposable.c(loginStream.c({
            handleLoginState(it)
        }))
        val resetPasswordStream = viewModel.resetPasswordUiData
            .b(e.b.e0.b_2.b())
            .a(e.b.u.b.a_2.a())
        compositeDisposable.c(resetPasswordStream.c({
            handleResetPasswordState(it)
        }))
        // Called with false so the login button gets its click listener before any state arrives.
        // updateLoginButton then sets enabled from the current field contents.
        setLoginButtonLoading(false)
        updateLoginButton()
        view.findViewById<CompoundButton>(ViewIds.login_button_forgot_password).setOnClickListener {
            requestPasswordReset()
        }
        view.findViewById<CompoundButton>(ViewIds.login_button_back).setOnClickListener {
            analytics.track(Analytics.Event.BackPressed())
            contract.navigateBack()
        }
        view.findViewById<CompoundEditText>(ViewIds.login_edit_email).setOnFocusChangeListener { _, isFocused ->
            updateLoginButton()
            val emailText = view.findViewById<CompoundEditText>(ViewIds.login_edit_email).text.toString()
            // The invalid-address error appears only after focus leaves a non-empty field that
            // fails validation. An empty field, or any focus gain, hides the status view, which
            // also clears a login or reset message already shown there.
            if (emailText.isNotEmpty() &&  !LoginValidator.isValidEmail(emailText) && !isFocused) {
                showErrorMessage(view.context.getString(R.string.login_error_invalid_address))
            } else {
                hideStatus()
            }
        }
        // Dimmed to half alpha until the button takes focus. The focus listener below restores
        // full alpha on focus and half alpha on focus loss.
        view.findViewById<CompoundButton>(ViewIds.login_show_password).setDrawableAlpha(0.5f)
        view.findViewById<CompoundButton>(ViewIds.login_show_password).setOnFocusChangeListener {_, isFocused ->
            if (isFocused) {
                view.findViewById<CompoundButton>(ViewIds.login_show_password).setDrawableAlpha(1f)
            } else {
                view.findViewById<CompoundButton>(ViewIds.login_show_password).setDrawableAlpha(0.5f)
            }
        }
        view.findViewById<CompoundButton>(ViewIds.login_show_password).setOnClickListener {
            with (view.findViewById<CompoundEditText>(ViewIds.login_edit_password)) {
                // Masked text switches to HideReturnsTransformationMethod, which shows the
                // characters, and gets the eye-off icon. Visible text goes back to
                // PasswordTransformationMethod and the eye icon.
                if (passwordMasked) {
                    view.findViewById<CompoundButton>(ViewIds.login_show_password).setImageResource(R.drawable.ic_eye_off)
                    transformationMethod = HideReturnsTransformationMethod.getInstance()
                    passwordMasked = false
                } else {
                    view.findViewById<CompoundButton>(ViewIds.login_show_password).setImageResource(R.drawable.ic_eye)
                    transformationMethod = PasswordTransformationMethod.getInstance()
                    passwordMasked = true
                }
            }
        }
        // Both text watchers re-run validation on every edit, so the login button follows the
        // fields as they change.
        TextWatcherUtils.addOnTextChanged(view.findViewById<CompoundEditText>(ViewIds.login_edit_password)) {
            updateLoginButton()
        }
        TextWatcherUtils.addOnTextChanged(view.findViewById<CompoundEditText>(ViewIds.login_edit_email)) {
            updateLoginButton()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        analytics.track(Analytics.Event.ScreenShown())
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The observer is removed before compositeDisposable is acted on, so this holder receives
        // no further lifecycle events.
        lifecycle.removeObserver(this)
        compositeDisposable.b()
    }

    private fun hideStatus() {
        view.findViewById<StatusView>(ViewIds.login_status).visibility = View.INVISIBLE
    }

    private fun submitLogin() {
        analytics.track(Analytics.Event.LoginSubmitted())
        val email = view.findViewById<CompoundEditText>(ViewIds.login_edit_email).text.toString()
        val password = view.findViewById<CompoundEditText>(ViewIds.login_edit_password).text.toString()
        viewModel.login(email, password)
    }

    private fun requestPasswordReset() {
        analytics.track(Analytics.Event.ForgotPasswordPressed())
        // The email is checked locally first, so an invalid address shows an error and the view
        // model is never asked for a reset.
        val email = view.findViewById<CompoundEditText>(ViewIds.login_edit_email).text.toString()
        if (LoginValidator.isValidEmail(email)) {
            viewModel.requestPasswordReset(email)
        } else {
            showErrorMessage(view.context.getString(R.string.login_error_reset_password))
        }
    }

    private fun showResetPasswordSuccess() {
        (view.findViewById<StatusView>(ViewIds.login_status)).visibility = View.VISIBLE
        view.findViewById<com.sylemex.shadow.common.widget.view.StatusView>(ViewIds.login_status).setSuccess(
            view.context.getString(R.string.login_reset_password_success)
        )
    }

    private fun updateLoginButton() {
        val email = view.findViewById<CompoundEditText>(ViewIds.login_edit_email).text.toString()
        val password = view.findViewById<CompoundEditText>(ViewIds.login_edit_password).text.toString()
        val enabled = LoginValidator.isValidEmail(email) && LoginValidator.isValidPassword(password)
        // Focusability follows the enabled flag, so a disabled button also drops out of focus
        // navigation.
        view.findViewById<CompoundButton>(ViewIds.login_button_login).apply {
            isEnabled = enabled
            isFocusable = enabled
        }
    }

    private fun handleLoginState(data: Resource<Boolean>) {
        when (data.status) {
            // While a request is in flight the login button loses its click listener, so repeated
            // taps cannot call viewModel.login again.
            Resource.Status.LOADING,
            Resource.Status.REFRESHING -> {
                setLoginButtonLoading(true)
            }
            Resource.Status.IDLE,
            Resource.Status.EMPTY -> {
                setLoginButtonLoading(false)
            }
            Resource.Status.ERROR -> {
                setLoginButtonLoading(false)
                // An ERROR whose error is null only resets the button, with no message.
                data.error?.apply { handleError(this) }
            }
            // On SUCCESS the button is not reset; the screen hands off to the host through
            // contract.home().
            Resource.Status.SUCCESS -> {
                contract.home()
            }
        }
    }

    private fun setLoginButtonLoading(isLoading: Boolean) {
        with(view.findViewById<CompoundButton>(ViewIds.login_button_login)) {
            if (isLoading) {
                setOnClickListener(null)
                showLoading()
            } else {
                // The contract hears about the start before submitLogin reads the fields and calls
                // viewModel.login.
                setOnClickListener {
                    contract.onLoginStarted()
                    submitLogin()
                }
                hideLoading()
            }
        }
    }

    private fun handleResetPasswordState(data: Resource<Boolean>) {
        when (data.status) {
            Resource.Status.LOADING,
            Resource.Status.REFRESHING -> {
                // The forgot-password button keeps its click listener while loading; only its
                // loading indicator changes.
                view.findViewById<CompoundButton>(ViewIds.login_button_forgot_password).showLoading()
            }
            Resource.Status.IDLE,
            Resource.Status.EMPTY -> {
                view.findViewById<CompoundButton>(ViewIds.login_button_forgot_password).hideLoading()
            }
            Resource.Status.ERROR -> {
                view.findViewById<CompoundButton>(ViewIds.login_button_forgot_password).hideLoading()
                data.error?.apply {
                    handleError(this)
                }
            }
            Resource.Status.SUCCESS -> {
                view.findViewById<CompoundButton>(ViewIds.login_button_forgot_password).hideLoading()
                showResetPasswordSuccess()
            }
        }
    }

    private fun handleError(error: Throwable) {
        // Each error type maps to its own localized message. Only ShadowServiceException also
        // sends an analytics event.
        when (error) {
            is ShadowService.Companion.ShadowServiceException -> {
                analytics.track(Analytics.Event.ShadowServiceError())
                val errorMessage = view.context.getString(
                    when (error.code) {
                        ShadowService.ErrorCode.NOT_ACTIVATED -> {
                            R.string.login_error_gap_not_activated
                        }
                        ShadowService.ErrorCode.USER_DEACTIVATED -> {
                            R.string.login_error_gap_user_deactivated
                        }
                        ShadowService.ErrorCode.USER_TEMPORARILY_BANNED -> {
                            R.string.login_error_gap_user_temporarily_banned
                        }
                        // Two distinct codes share one message. Any code not matched above falls
                        // back to the unknown-error string.
                        ShadowService.ErrorCode.NOT_ENOUGH_FREE_VM,
                        ShadowService.ErrorCode.VM_HAS_NOT_SLOT -> {
                            R.string.login_error_gap_not_enough_free_vm
                        }
                        else -> {
                            R.string.login_error_gap_unknown
                        }
                    }
                )
                showErrorMessage(errorMessage)
            }
            is AuthService.Companion.BadCredentialsException -> {
                val errorMessage = view.context.getString(R.string.login_error_gap_wrong_credentials)
                showErrorMessage(errorMessage)
            }
            is IOException -> {
                val errorMessage = view.context.getString(R.string.error_io)
                showErrorMessage(errorMessage)
            }
            else -> {
                // The fallback message gets the exception's simple class name as its format
                // argument, so an IllegalStateException is shown as "IllegalStateException".
                val errorMessage = view.context.getString(R.string.error_unknown, error.javaClass.simpleName)
                showErrorMessage(errorMessage)
            }
        }
    }

    private fun showErrorMessage(message: String) {
        // The status view is made visible before the error is set. Success and error messages
        // share this one view, so whichever call comes last is what shows.
        view.findViewById<StatusView>(ViewIds.login_status).visibility = View.VISIBLE
        view.findViewById<StatusView>(ViewIds.login_status).apply {
            setError(message)
        }
    }

    /**
     * Implemented by the host screen: onLoginStarted runs on each login tap, navigateBack on the
     * back button, and home after a successful login.
     */
    interface LoginContract {
        fun onLoginStarted()
        fun navigateBack()
        fun home()
    }
}
