/*
 * Shows a full-screen, frameless dialog that tracks the same LogUploadViewModel upload state.
 * Instead of moving panels, it switches states by changing the visibility of the footer, header
 * and status panels. Idle shows only the footer, SendLogsSuccess shows only the status panel with
 * its code, and SendLogsFailed shows only the header. Both toggles close the dialog at once,
 * without an exit animation. Its layout helpers are file-private, so they don't clash with
 * SendLogsDialog's same-named ones.
 */
package app.logupload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.transition.TransitionManager
import app.logupload.LogUploadViewModel.UploadState
import app.logupload.LogUploadViewModel.UploadState.SendLogsFailed
import app.logupload.LogUploadViewModel.UploadState.SendLogsIdle
import app.logupload.LogUploadViewModel.UploadState.SendLogsSuccess
import app.ui.R
import app.ui.binding.ContainerBinding2
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendLogsResultDialog : DialogFragment() {

  private val viewModel by viewModel<LogUploadViewModel>()
  private lateinit var binding : ContainerBinding2

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(STYLE_NO_FRAME, 0)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val inflated = ContainerBinding2.inflate(inflater)
    inflated.headerBinding.toggle.setOnClickListener {
      // Closes immediately, with no transition first.
      dismissAllowingStateLoss()
    }
    binding = inflated
    return binding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.apply {
      setLayout(MATCH_PARENT, MATCH_PARENT)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Each state change rebuilds the visibility set below.
    viewModel.getUploadState().observe(this, ::handleViewState)
  }

  private fun handleViewState(state: UploadState) {
    // Every branch returns a ConstraintSet. For example, SendLogsFailed yields the set with only
    // the header visible, which the apply block then animates.
    when(state) {
      is SendLogsIdle -> binding.layoutStateSending()
      is SendLogsSuccess -> {
        binding.statusErrorState(state)
        binding.layoutStateFailed()
      }
      is SendLogsFailed -> binding.layoutStateDone()
    }.apply {
      // Must precede applyTo so the visibility change is animated.
      TransitionManager.beginDelayedTransition(binding.root)
      applyTo(binding.root)
    }
  }

  /**
   * Unlike SendLogsDialog, it shows the code without copying it, and the toggle just dismisses.
   */
  private fun ContainerBinding2.statusErrorState(state: SendLogsSuccess) {
    statusBinding.labelC.text = state.code
    statusBinding.toggle.setOnClickListener {
      dismissAllowingStateLoss()
    }
  }
}

/**
 * Idle: only the footer is visible.
 */
private fun ContainerBinding2.layoutStateSending() = ConstraintSet().apply {
  clone(root)
  setVisibility(footerBinding.root.id, View.VISIBLE)
  setVisibility(headerBinding.root.id, View.GONE)
  setVisibility(statusBinding.root.id, View.GONE)
}

/**
 * Success: only the status panel is visible.
 */
private fun ContainerBinding2.layoutStateFailed() = ConstraintSet().apply {
  clone(root)
  setVisibility(footerBinding.root.id, View.GONE)
  setVisibility(headerBinding.root.id, View.GONE)
  setVisibility(statusBinding.root.id, View.VISIBLE)
}

/**
 * Failed: only the header is visible.
 */
private fun ContainerBinding2.layoutStateDone() = ConstraintSet().apply {
  clone(root)
  setVisibility(footerBinding.root.id, View.GONE)
  setVisibility(headerBinding.root.id, View.VISIBLE)
  setVisibility(statusBinding.root.id, View.GONE)
}
