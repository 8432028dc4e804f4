/*
 * Shows a full-screen, frameless dialog whose layout follows the upload state published by a
 * Koin-supplied LogUploadViewModel. Each state becomes a ConstraintSet cloned from the current
 * root. In it the header and status panels are either docked to the parent's bottom edge or pushed
 * below it, and the footer is shown or gone; handleViewState then animates to that set. When the
 * state carries a code, the status panel shows it and lets the user copy it. Closing from either
 * toggle first slides every panel away and only dismisses once that transition ends.
 */
package app.logupload

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.logupload.LogUploadViewModel.UploadState
import app.logupload.LogUploadViewModel.UploadState.SendLogsFailed
import app.logupload.LogUploadViewModel.UploadState.SendLogsIdle
import app.logupload.LogUploadViewModel.UploadState.SendLogsSuccess
import app.ui.R
import app.ui.binding.ContainerBinding2
import com.sylemex.shadow.core.api.service.analytics.Analytics
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SendLogsDialog : DialogFragment() {

  private val viewModel by viewModel<LogUploadViewModel>()
  private val clipboardManager by inject<ClipboardManager>()
  private val analytics by inject<Analytics>()
  private lateinit var binding : ContainerBinding2

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Set in onCreate because DialogFragment reads the style later, when it builds its dialog.
    setStyle(STYLE_NO_FRAME, 0)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val inflated = ContainerBinding2.inflate(inflater)
    inflated.headerBinding.toggle.setOnClickListener {
      animateDismiss()
    }
    binding = inflated
    return binding.root
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
  }

  /**
   * Animates to the set with the footer gone and both panels off-screen, and dismisses only when
   * the AutoTransition ends. dismissAllowingStateLoss lets this run even after state was saved.
   */
  private fun animateDismiss() {
    TransitionManager.beginDelayedTransition(binding.root, AutoTransition().apply {
      addListener(object : Transition.TransitionListener {
        override fun onTransitionEnd(transition: Transition) {
          dismissAllowingStateLoss()
        }
        override fun onTransitionResume(transition: Transition) { }
        override fun onTransitionPause(transition: Transition) { }
        override fun onTransitionCancel(transition: Transition) { }
        override fun onTransitionStart(transition: Transition) { }
      })
    })
    // Applying after beginDelayedTransition is what makes the change animate and later fire
    // onTransitionEnd.
    binding.layoutStateError().applyTo(binding.root)
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.apply {
      // Done in onStart, when the dialog window exists, so it fills the screen.
      setLayout(MATCH_PARENT, MATCH_PARENT)
    }
  }

  override fun onResume() {
    super.onResume()
    analytics.logScreen(Analytics.ScreenTag.SETTINGS_HELP_SEND_LOGS)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The fragment is the lifecycle owner, and every new state is mapped to a layout.
    viewModel.getUploadState().observe(this, ::handleViewState)
  }

  private fun copyToClipboard(string: String) {
    // The code serves as both the clip label and its text.
    clipboardManager.setPrimaryClip(ClipData.newPlainText(string, string))
  }

  private fun handleViewState(state: UploadState) {
    // Every branch yields a ConstraintSet for the apply block below. For example, SendLogsSuccess
    // first fills the status panel with its code, then builds the set docking that panel at the
    // bottom with the header off-screen.
    when(state) {
      is SendLogsIdle -> binding.layoutStateSending()
      is SendLogsSuccess -> {
        binding.statusErrorState(state)
        binding.layoutStateDone()
      }
      is SendLogsFailed -> binding.layoutStateCopied()
    }.apply {
      // Must come before applyTo so the old positions are recorded and the move is animated.
      TransitionManager.beginDelayedTransition(binding.root)
      applyTo(binding.root)
    }
  }

  /**
   * The row only copies the code, while the toggle copies it and then closes with the slide-away
   * animation.
   */
  private fun ContainerBinding2.statusErrorState(state: SendLogsSuccess) {
    statusBinding.labelC.text = state.code
    statusBinding.rowList.setOnClickListener { copyToClipboard(state.code) }
    statusBinding.toggle.setOnClickListener {
      copyToClipboard(state.code)
      animateDismiss()
    }
  }
}

private fun ContainerBinding2.layoutStateError() = ConstraintSet().apply {
  clone(root)
  setVisibility(footerBinding.root.id, View.GONE)
  attachTopToParentBottom(headerBinding.root.id)
  attachTopToParentBottom(statusBinding.root.id)
}

/**
 * Idle: footer shown, header and status both below the bottom edge.
 */
private fun ContainerBinding2.layoutStateSending() = ConstraintSet().apply {
  clone(root)
  setVisibility(footerBinding.root.id, View.VISIBLE)
  attachTopToParentBottom(headerBinding.root.id)
  attachTopToParentBottom(statusBinding.root.id)
}

/**
 * Success: status docked at the bottom, header off-screen.
 */
private fun ContainerBinding2.layoutStateDone() = ConstraintSet().apply {
  clone(root)
  setVisibility(footerBinding.root.id, View.GONE)
  attachTopToParentBottom(headerBinding.root.id)
  attachBottomToParentBottom(statusBinding.root.id)
}

/**
 * Failed: header docked at the bottom, status off-screen.
 */
private fun ContainerBinding2.layoutStateCopied() = ConstraintSet().apply {
  clone(root)
  setVisibility(footerBinding.root.id, View.GONE)
  attachBottomToParentBottom(headerBinding.root.id)
  attachTopToParentBottom(statusBinding.root.id)
}

// Pushes the view below the parent's bottom edge, out of sight.
private fun ConstraintSet.attachTopToParentBottom(id: Int) {
  // Clearing the bottom anchor first leaves only the top link, so the view sits wholly below the
  // parent instead of between two anchors.
  clear(id, ConstraintSet.BOTTOM)
  connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
}

// Docks the view to the parent's bottom edge, in sight.
private fun ConstraintSet.attachBottomToParentBottom(id: Int) {
  // Clears the top anchor so the view's bottom rests on the parent's bottom edge.
  clear(id, ConstraintSet.TOP)
  connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
}
