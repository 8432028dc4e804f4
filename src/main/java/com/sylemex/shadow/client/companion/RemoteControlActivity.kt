/*
 * Runs a remote-control screen that sends key, touch and mouse input to RemoteControlViewModel and
 * mirrors the model's LiveData in the layout. The screen has a control panel and a loading
 * overlay, and only one of the two is shown at a time. onCreate inflates the container and takes
 * the panel and footer bindings from it. It then subscribes to the view model, wires the listeners
 * and attaches the mouse last. Input state is cleared on pause, resumed on resume, and the mouse
 * is detached on destroy. The error observer, back and the panel's close buttons leave through
 * finishWithResult, which hands the caller an exit reason and an optional error code.
 */
package com.sylemex.shadow.client.companion

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.transition.TransitionManager
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.ShadowError
import com.google.android.material.tabs.TabLayout
import app.ui.binding.ContainerBinding
import app.ui.binding.LottieLayoutBinding
import app.ui.binding.RemoteControlBinding
import app.ui.binding.TextViewBinding
import event.EventObserver
import app.util.hideSoftInput
import app.util.toggleSoftInput
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.remote.input.RemoteControlViewModel
import app.remote.input.TrackpadDisposition
import com.sylemex.shadow.client.base.model.ShadowClientFinishReason as ExitReason
import ui.R

class RemoteControlActivity : AppCompatActivity() {

  private val viewModel by viewModel<RemoteControlViewModel>()
  private val analytics: Analytics by inject()

  private lateinit var binding: ContainerBinding
  private lateinit var remoteControlBinding: RemoteControlBinding
  private lateinit var loaderBinding: LottieLayoutBinding
  /**
   * True from the moment hideLoader starts its fade until that fade's end action runs. During that
   * time the loader is still VISIBLE, so this flag is how showLoader tells a loader that is
   * leaving from one that is fully shown.
   */
  private var loaderFadingOut = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ContainerBinding.inflate(layoutInflater)
    remoteControlBinding = binding.subPanel
    loaderBinding = binding.footer
    loaderBinding.messageText.text = getString(R.string.loading)
    setContentView(binding.root)

    // A null error closes the screen with CLOSE. A non-null error closes it with ERROR and passes
    // its fullCode as the result code.
    viewModel.errors.observe(this) { finish(it) }
    viewModel.videoWaiting.observe(this) { handleLoading(it) }
    viewModel.trackpadVisible.observe(this) { handleVirtualGamepad(it) }
    viewModel.disposition.observe(this) { handleTrackpadDisposition(it) }
    viewModel.trackpadEnabled.observe(this) { handleTrackpadIsFullScreen(it) }
    viewModel.keyboardRequest.observe(this, EventObserver { handleShowKeyboard(it) })

    setupButtonListeners()
    setupTabs()
    setupTouchListener()
    setupKeyboardButton()

    // Paired with detachMouse in onDestroy, so the mouse stays attached for the whole life of the
    // activity, including while it is paused.
    viewModel.attachMouse()
  }

  override fun onPause() {
    // Clears input state before super.onPause, while the activity is still fully active.
    viewModel.clearInputState()
    super.onPause()
  }

  override fun onDestroy() {
    viewModel.detachMouse()
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    viewModel.resumeInput()
    analytics.logScreen(Analytics.ScreenTag.REMOTE_CONTROL)
  }

  override fun onBackPressed() {
    // Removes the mouse listener before finishing, the same as the restart and close buttons do.
    viewModel.removeMouseListener()
    finishWithResult(ExitReason.CLOSE)
  }

  /**
   * Every key event goes to the view model, and its return value replaces the default dispatch.
   * The activity's own views never receive keys through super.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean = viewModel.dispatchKeyEvent(event)

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    val insets = ViewCompat.getRootWindowInsets(window.decorView)
    // While the soft keyboard is open, a touch only hides it and is consumed, so that tap never
    // reaches the trackpad. If the insets are null, the keyboard is treated as hidden.
    return if (insets?.isVisible(WindowInsetsCompat.Type.ime()) == true) {
      hideSoftInput()
      // Event was consumed.
      true
    } else {
      super.dispatchTouchEvent(ev)
    }
  }

  private fun handleTrackpadIsFullScreen(enabled: Boolean) {
    // Starts a delayed transition so the visibility changes below animate instead of jumping.
    TransitionManager.beginDelayedTransition(binding.root)
    remoteControlBinding.iconA.visibility = if (enabled) View.GONE else View.VISIBLE
    remoteControlBinding.iconD.visibility = if (enabled) View.GONE else View.VISIBLE
    remoteControlBinding.iconE.visibility = if (enabled) View.GONE else View.VISIBLE
    remoteControlBinding.remoteButtonC.visibility = if (enabled) View.GONE else View.VISIBLE
    remoteControlBinding.iconC.visibility = if (enabled) View.GONE else View.VISIBLE
    remoteControlBinding.remoteButtonB.visibility = if (enabled) View.GONE else View.VISIBLE
    remoteControlBinding.remoteButtonA.visibility = if (enabled) View.GONE else View.VISIBLE

    // Tabs are only present in some layouts
    remoteControlBinding.tabs?.visibility = if (enabled) View.GONE else View.VISIBLE

    // The icon shows exit while the trackpad is full screen and expand otherwise.
    if (enabled) {
      remoteControlBinding.iconB.setImageResource(R.drawable.icon_fullscreen_exit_24)
    } else {
      remoteControlBinding.iconB.setImageResource(R.drawable.icon_fullscreen_expand_24)
    }
  }

  private fun handleTrackpadDisposition(disposition: TrackpadDisposition) {
    // Check if tabs exist in the layout
    if (remoteControlBinding.tabs == null) return

    // Values other than LEFT and RIGHT leave the current constraints unchanged.
    when (disposition) {
      TrackpadDisposition.LEFT -> applyLeftLayout()
      TrackpadDisposition.RIGHT -> applyRightLayout()
      else -> {}
    }
  }

  private fun applyLeftLayout() {
    // Clones the live constraints so that only the links below change. The divider, which is the
    // touch surface, spans from the parent's start to remoteButtonC. remoteButtonC is pinned to
    // the parent's end, top-aligned with the divider and placed above remoteButtonA. The divider
    // keeps a 24dp gap on its end side.
    val cs = ConstraintSet()
    cs.clone(remoteControlBinding.root)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.END, remoteControlBinding.remoteButtonC.id, ConstraintSet.START)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.TOP, remoteControlBinding.iconA.id, ConstraintSet.BOTTOM)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.START, remoteControlBinding.divider.id, ConstraintSet.END)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.TOP, remoteControlBinding.divider.id, ConstraintSet.TOP)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.BOTTOM, remoteControlBinding.remoteButtonA.id, ConstraintSet.TOP)
    cs.setMargin(remoteControlBinding.divider.id, ConstraintSet.START, dpToPx(0))
    cs.setMargin(remoteControlBinding.divider.id, ConstraintSet.END, dpToPx(24))

    // The transition must begin before applyTo so that the constraint change animates.
    TransitionManager.beginDelayedTransition(remoteControlBinding.root)
    cs.applyTo(remoteControlBinding.root)
  }

  /**
   * Mirror of applyLeftLayout. remoteButtonC moves to the parent's start, the divider fills the
   * rest of the width to the parent's end, and the 24dp gap moves to the divider's start side.
   */
  private fun applyRightLayout() {
    val cs = ConstraintSet()
    cs.clone(remoteControlBinding.root)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.START, remoteControlBinding.remoteButtonC.id, ConstraintSet.END)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
    cs.connect(remoteControlBinding.divider.id, ConstraintSet.TOP, remoteControlBinding.iconA.id, ConstraintSet.BOTTOM)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.END, remoteControlBinding.divider.id, ConstraintSet.START)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.TOP, remoteControlBinding.divider.id, ConstraintSet.TOP)
    cs.connect(remoteControlBinding.remoteButtonC.id, ConstraintSet.BOTTOM, remoteControlBinding.remoteButtonA.id, ConstraintSet.TOP)
    cs.setMargin(remoteControlBinding.divider.id, ConstraintSet.START, dpToPx(24))
    cs.setMargin(remoteControlBinding.divider.id, ConstraintSet.END, dpToPx(0))

    TransitionManager.beginDelayedTransition(remoteControlBinding.root)
    cs.applyTo(remoteControlBinding.root)
  }

  private fun showLoader() {
    // Already showing and not fading out: skip restarting the animation and logging the loading
    // screen twice.
    if (loaderBinding.root.visibility == View.VISIBLE && !loaderFadingOut) return
    // Cancelling stops a running fade-out. A ViewPropertyAnimator end action does not run on
    // cancel, so hideLoader's end action cannot hide the loader after this show.
    loaderBinding.contentLayout.animate().cancel()
    loaderFadingOut = false
    loaderBinding.animationView.playAnimation()

    // The fade starts from the current alpha. After a full hide that alpha is 0, and after an
    // interrupted hide it is partway, so the loader fades back in from there. The start action
    // swaps which of the panel and the loader is visible.
    loaderBinding.contentLayout.animate()
      .alpha(1f)
      .withStartAction {
        remoteControlBinding.root.visibility = View.GONE
        loaderBinding.root.visibility = View.VISIBLE
        loaderBinding.contentLayout.visibility = View.VISIBLE
      }
      .withEndAction {
        loaderBinding.contentLayout.alpha = 1f
      }
      .start()

    // Because of the early return, this is logged once for each time the loader is actually shown.
    analytics.logScreen(Analytics.ScreenTag.REMOTE_CONTROL_LOADING)
  }

  private fun hideLoader() {
    // The loader is already gone, so no fade is needed; this only makes sure the panel is visible.
    if (loaderBinding.root.visibility == View.GONE) {
      remoteControlBinding.root.visibility = View.VISIBLE
      return
    }
    loaderBinding.animationView.pauseAnimation()
    // Marks the fade as in progress so that a showLoader call during it reverses the fade instead
    // of returning early.
    loaderFadingOut = true
    loaderBinding.contentLayout.animate()
      .alpha(0f)
      .withEndAction {
        loaderFadingOut = false
        loaderBinding.contentLayout.visibility = View.GONE
        loaderBinding.contentLayout.alpha = 0f
        remoteControlBinding.root.visibility = View.VISIBLE
        loaderBinding.root.visibility = View.GONE
      }
      .start()
  }

  private fun finish(error: ShadowError?) {
    if (error != null) {
      finishWithResult(ExitReason.ERROR, error.fullCode)
    } else {
      finishWithResult(ExitReason.CLOSE)
    }
  }

  private fun handleVirtualGamepad(visible: Boolean) {
    if (visible) {
      // While the virtual gamepad is visible, the screen is locked to landscape. The tag lookup
      // stops a second dialog from opening when the observer delivers true again, for example
      // after the activity is recreated with the dialog restored.
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
      if (supportFragmentManager.findFragmentByTag("virtual_gamepad") == null) {
        VirtualControllerDialog.newInstance().show(supportFragmentManager, "virtual_gamepad")
      }
    } else {
      // Only releases the orientation lock; any open gamepad dialog is left as it is.
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
  }

  private fun handleLoading(loading: Boolean) {
    if (loading) showLoader() else hideLoader()
  }

  private fun handleShowKeyboard(show: Boolean) {
    if (show) {
      // The keyboard is toggled only when it is not already open, because toggling an open
      // keyboard would close it. Null insets count as closed.
      if (ViewCompat.getRootWindowInsets(window.decorView)?.isVisible(WindowInsetsCompat.Type.ime()) != true) {
        toggleSoftInput()
      }
    } else {
      hideSoftInput()
    }
  }

  private fun setupButtonListeners() {
    // Each exit button detaches the mouse listener first, then finishes with its own reason:
    // RESTART_RENDERER here and CLOSE for iconD.
    remoteControlBinding.iconA.setOnClickListener {
      viewModel.removeMouseListener()
      finishWithResult(ExitReason.RESTART_RENDERER)
    }

    remoteControlBinding.iconD.setOnClickListener {
      viewModel.removeMouseListener()
      finishWithResult(ExitReason.CLOSE)
    }

    remoteControlBinding.iconE.setOnClickListener { showExitDialog() }

    remoteControlBinding.remoteButtonC.setOnClickListener { viewModel.showTrackpad() }

    remoteControlBinding.iconC.setOnClickListener {
      RemoteControlHelpDialog.newInstance().show(supportFragmentManager, null)
    }

    remoteControlBinding.remoteButtonB.setOnClickListener {
      ShortcutsDialog.newInstance().show(supportFragmentManager, null)
    }
  }

  private fun setupTabs() {
    // iconB's icon is switched between expand and exit by handleTrackpadIsFullScreen.
    remoteControlBinding.iconB.setOnClickListener { viewModel.toggleTrackpad() }
    // Only set up tabs if they exist in the layout
    remoteControlBinding.tabs?.let { tabs ->
      tabs.newTab().apply {
        id = TrackpadDisposition.LEFT.ordinal
        val tabViewBinding: TextViewBinding = TextViewBinding.inflate(layoutInflater)
        tabViewBinding.text.text = getString(R.string.left_tab)
        customView = tabViewBinding.root
        tabs.addTab(this)
      }

      tabs.newTab().apply {
        id = TrackpadDisposition.RIGHT.ordinal
        val tabViewBinding: TextViewBinding = TextViewBinding.inflate(layoutInflater)
        tabViewBinding.text.text = getString(R.string.right_tab)
        customView = tabViewBinding.root
        tabs.addTab(this)
      }

      // Registered after both tabs are added, so TabLayout's automatic selection of the first
      // added tab doesn't reach setTrackpadDisposition.
      tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
          viewModel.setTrackpadDisposition(TrackpadDisposition.values()[tab.id])
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
      })

      // Restores the tab for the current disposition, for example after recreation. The listener
      // is already registered at this point, so this also sends the same disposition back to the
      // view model.
      viewModel.disposition.value?.let {
        tabs.selectTab(tabs.getTabAt(it.ordinal), true)
      }
    }
  }

  private fun setupTouchListener() {
    // Returning true consumes ACTION_DOWN, which the view needs in order to keep receiving the
    // move and up events of the same gesture.
    remoteControlBinding.divider.setOnTouchListener { _, event ->
      viewModel.onMotionEvent(event)
      true
    }
  }

  private fun setupKeyboardButton() {
    // Toggles the keyboard with no visibility check, so a second tap closes it. handleShowKeyboard
    // checks first instead.
    remoteControlBinding.remoteButtonA.setOnClickListener {
      toggleSoftInput()
    }
  }

  private fun showExitDialog() {
    // Confirming only asks the view model to shut down the session and does not finish the
    // activity here.
    AlertDialog.Builder(this)
      .setTitle(getString(R.string.exit_title))
      .setMessage(getString(R.string.exit_message))
      .setPositiveButton(getString(R.string.exit_confirm)) { _, _ ->
        viewModel.shutdownSession()
      }
      .setNegativeButton(getString(R.string.exit_dismiss), null)
      .show()
  }

  private fun finishWithResult(reason: ExitReason, error: String? = null) {
    // The result is always RESULT_CANCELED, so callers must read the reason extra to tell exits
    // apart. The code extra is null except on ERROR.
    setResult(Activity.RESULT_CANCELED, Intent().putExtra("result_key_reason", reason).putExtra("result_key_code", error))
    finish()
  }

  /**
   * Truncates toward zero: 24dp at density 2.625 gives 63.0, so 63px, and at density 1.5 gives
   * 36px.
   */
  private fun dpToPx(dp: Int) = (resources.displayMetrics.density * dp).toInt()

  companion object {
    // Started for a result with request code 2000, so the caller gets the reason and code extras
    // set by finishWithResult.
    fun start(activity: Activity) {
      activity.startActivityForResult(createIntent(activity), 2000)
    }

    private fun createIntent(context: Context) = Intent(context, RemoteControlActivity::class.java)
  }
}
