/*
 * Shows text typed into the approval EditText across six ApprovalCodeView boxes and submits it to
 * ApprovalCodeViewModel once six characters are in. The init block wires the views and handles the
 * view model's result stream. Success closes the screen through Listener. Failure becomes a
 * StatusView message through handleThrowable. The holder observes the given Lifecycle, and
 * analytics events are sent for creation, retry, back, success and error.
 */
package com.sylemex.shadow.onboarding.approval

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.common.service.analytics.Analytics
import com.sylemex.shadow.common.util.Resource
import com.sylemex.shadow.common.service.shadow.ShadowService
import com.sylemex.shadow.common.service.shadow.ShadowService.ErrorCode.*
import com.sylemex.shadow.common.widget.view.ApprovalCodeView
import com.sylemex.shadow.common.widget.view.CompoundButton
import com.sylemex.shadow.common.widget.view.CompoundEditText
import com.sylemex.shadow.common.widget.view.StatusView
import com.sylemex.shadowcloudgaming.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.HttpException
import java.io.IOException
import kotlin.math.min

class ApprovalCodeViewHolder(
        private val rootView: View,
        private val viewModel: ApprovalCodeViewModel,
        private val lifecycle: Lifecycle,
        private val contract: Listener
) : DefaultLifecycleObserver, KoinComponent {

    interface Listener {
        fun onClose()
        fun onBack()
        fun onHelp()
    }

    private val analytics by inject<Analytics>()

    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * Registering first still delivers onCreate, because the lifecycle brings a new observer up to
     * its current state.
     */
    init {
        lifecycle.addObserver(this)

        // Marks the first box before anything is typed, matching what updateCode does for empty
        // text.
        rootView.findViewById<ApprovalCodeView>(ViewIds.approvalCodeView1).showFocusHighlight()

        // The consumer below handles each Resource from observeResult; only SUCCESS and ERROR are
        // acted on, and other statuses are ignored.
        compositeDisposable.c(viewModel.observeResult()
                .b(e.b.e0.b_2.b())
                .a(e.b.u.b.a_2.a())
                .c(
                        object : Consumer<Resource<Unit>> {
                            override fun accept(resource: Resource<Unit>) {
                                // Success hides any earlier error, then leaves through onClose,
                                // which finishes without a password-reset request.
                                if (resource.status == Resource.Status.SUCCESS) {
                                    analytics.track(Analytics.Event.CodeSuccess())
                                    hideStatus()
                                    contract.onClose()
                                }

                                // An ERROR with no error to show opens help instead.
                                if (resource.status == Resource.Status.ERROR) {
                                    resource.error?.also { handleThrowable(it) } ?: contract.onHelp()
                                }
                            }
                        }))

        rootView.findViewById<CompoundEditText>(ViewIds.approval_edittext).watchText { updateCode(it) }

        // Focusing the field again clears the last status, so a new attempt starts without the old
        // message.
        rootView.findViewById<CompoundEditText>(ViewIds.approval_edittext).setOnFocusChangeListener { _, isFocused ->
            if (isFocused) {
                rootView.findViewById<StatusView>(ViewIds.approval_status).visibility = View.INVISIBLE
            }
        }
        rootView.findViewById<CompoundEditText>(ViewIds.approval_edittext).movementMethod = null
        // Retry only tracks the event and asks the view model; the outcome arrives through the
        // stream handled above.
        rootView.findViewById<CompoundButton>(ViewIds.approval_retry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                analytics.track(Analytics.Event.CodeRetry())
                viewModel.retry()
            }
        })

        // Back goes through the Listener, so the activity's onBackPressed runs and requests a
        // password reset.
        rootView.findViewById<CompoundButton>(ViewIds.approval_button_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                analytics.track(Analytics.Event.CodeBack())
                contract.onBack()
            }
        })
    }

    override fun onCreate(owner: LifecycleOwner) {
        analytics.track(Analytics.Event.CodeCreated())
    }

    override fun onDestroy(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
        compositeDisposable.b()
    }

    private fun hideStatus() {
        rootView.findViewById<StatusView>(ViewIds.approval_status).visibility = View.INVISIBLE
    }

    /**
     * Picks a message by exception type. HttpException is mapped to a ShadowService.ErrorCode,
     * IOException gets the I/O text, and anything else shows the unknown-error text filled with
     * the class name, e.g. IllegalStateException.
     */
    private fun handleThrowable(throwable: Throwable) {
        when (throwable) {
            is HttpException -> {
                val code = ShadowService.ErrorCode.fromCode(throwable.a())

                // VALIDATION_REQUIRED is shown as a success status with the email message and is
                // not tracked as CodeError.
                if (code == ShadowService.ErrorCode.VALIDATION_REQUIRED) {
                    rootView.findViewById<StatusView>(ViewIds.approval_status).visibility = View.VISIBLE
                    rootView.findViewById<StatusView>(ViewIds.approval_status).setSuccess(rootView.context.getString(R.string.approval_code_email_success))
                } else {
                    analytics.track(Analytics.Event.CodeError())
                    // Codes with one cause share a message, such as BAD_PARAMETERS and BAD_TOKEN
                    // both meaning a wrong code; unlisted codes fall to the unknown message.
                    val message = when (code) {
                        BAD_PARAMETERS, BAD_TOKEN -> rootView.context.getString(R.string.approval_code_error_wrong_code)
                        SHOULD_RETRY, TOO_MANY_REQUESTS -> rootView.context.getString(R.string.approval_code_error_too_many_retries)

                        NOT_ACTIVATED -> rootView.context.getString(R.string.login_error_gap_not_activated)
                        USER_DEACTIVATED -> rootView.context.getString(R.string.login_error_gap_user_deactivated)
                        USER_TEMPORARILY_BANNED -> rootView.context.getString(R.string.login_error_gap_user_temporarily_banned)
                        NOT_ENOUGH_FREE_VM, VM_HAS_NOT_SLOT -> rootView.context.getString(R.string.login_error_gap_not_enough_free_vm)

                        else -> rootView.context.getString(R.string.login_error_gap_unknown)
                    }
                    showMessage(message)
                }
            }
            is IOException -> {
                showMessage(rootView.context.getString(R.string.error_io))
            }
            else -> {
                showMessage(rootView.context.getString(R.string.error_unknown, throwable.javaClass.simpleName))
            }
        }
    }

    /**
     * Makes the status visible before setting the error, since focusing the field or a success
     * hides it.
     */
    private fun showMessage(message: String) {
        rootView.findViewById<StatusView>(ViewIds.approval_status).visibility = View.VISIBLE
        rootView.findViewById<StatusView>(ViewIds.approval_status).setError(message)
    }

    /**
     * Runs with the whole text on every change. For "abc", boxes one to three show a, b and c, and
     * boxes four to six are cleared. The highlight goes to index min(3, 5) = 3, the fourth box;
     * with six characters it is min(6, 5) = 5, the last box.
     */
    private fun updateCode(code: CharSequence) {
        code.toString().toCharArray().also { characters ->
            val views = arrayOf(
                    rootView.findViewById<ApprovalCodeView>(ViewIds.approvalCodeView1),
                    rootView.findViewById<ApprovalCodeView>(ViewIds.approvalCodeView2),
                    rootView.findViewById<ApprovalCodeView>(ViewIds.approvalCodeView3),
                    rootView.findViewById<ApprovalCodeView>(ViewIds.approvalCodeView4),
                    rootView.findViewById<ApprovalCodeView>(ViewIds.approvalCodeView5),
                    rootView.findViewById<ApprovalCodeView>(ViewIds.approvalCodeView6)
            )

            // One character per box; boxes past the typed text are cleared
            views.forEachIndexed { index, view ->
                view.setCode((characters.getOrNull(index)?.toString()) ?: "")
            }

            // Highlight the next box to fill, or the last one when all are filled
            views.getOrNull(min(characters.size, views.size - 1)).also {
                it?.showFocusHighlight()
            }

            // Submits only at exactly six characters; a seventh shows in no box and does not
            // submit again.
            if (code.length == views.size) {
                viewModel.submitCode(code.toString())
            }
        }
    }

    /**
     * Only onTextChanged forwards, passing the full current text, which updateCode needs to redraw
     * all six boxes.
     */
    private fun EditText.watchText(callback: (CharSequence) -> Unit) {
            this.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) = callback(p0)


            override fun afterTextChanged(p0: Editable?)
            {

            }
        })
    }
}
