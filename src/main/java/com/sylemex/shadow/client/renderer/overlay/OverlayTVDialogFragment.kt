/*
 * A TV overlay dialog that shows the overlay item list next to a shortcut list and switches
 * between a shortcuts-open and a shortcuts-closed layout. onAttach subscribes to network and
 * input-device updates for the header and logs the screen. onCreateView inflates the binding and
 * attaches the base dialog's adapters. showShortcuts and onShortcutSent both go through
 * updateOverlayItems, which resubmits every item with a new isCollapsed flag and then animates new
 * widths for the list and footer. The lazy widths read resources through binding, so they must not
 * be touched before onCreateView.
 */
package com.sylemex.shadow.client.renderer.overlay

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.NetworkManager
import app.R
import app.banner.SpacingDecoration
import app.ui.binding.InputScreenBinding
import menu.NavigationId
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.overlay.BaseOverlayDialog
import app.overlay.OverlayViewModel

class OverlayTVDialogFragment : BaseOverlayDialog() {

  private val overlayViewModel by viewModel<OverlayViewModel>()
  private val networkManager by inject<NetworkManager>()

  private lateinit var binding: InputScreenBinding

  companion object {
    fun newInstance() = OverlayTVDialogFragment()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // With the fragment as lifecycle owner, these observers receive values only once it is
    // started, after onCreateView has assigned binding.
    streamController.meteredState.observe(this) {
      updateHeaderNetwork()
    }
    overlayViewModel.inputDevices().observe(this) {
      binding.header.updateInputDevicesCount(it)
    }
    analytics.logScreen(Analytics.ScreenTag.OVERLAY)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = InputScreenBinding.inflate(inflater, container, false)
    binding.hint.text = getString(R.string.input_hint_toggle)

    // When the list gains focus, hand it over to the shortcuts entry
    binding.list.setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        val shortcutPosition =
          overlayItemAdapter.currentList.indexOfFirst { it.id == NavigationId.NAVIGATION_ID_SHORTCUTS }
        // indexOfFirst gives -1 when no shortcuts item exists, and the lookup is also null when
        // that row is not laid out; in both cases nothing happens.
        binding.list.findViewHolderForAdapterPosition(shortcutPosition)?.itemView?.let {
          onShortcutSent()
          it.requestFocus()
        }
      }
    }

    setupShortcutRecyclerView()
    initOverlayItemAdapter()
    initShortcutItemAdapter()
    updateDividerVisibility()

    return binding.root
  }

  override fun initOverlayItemAdapter() {
    super.initOverlayItemAdapter()
    binding.list.adapter = overlayItemAdapter
  }

  override fun initShortcutItemAdapter() {
    super.initShortcutItemAdapter()
    binding.focusList.adapter = shortcutItemAdapter
  }

  override fun onShortcutSent() {
    updateOverlayItems(false)
    binding.footerLayout.visibility = View.GONE
  }

  override fun showShortcuts() {
    updateOverlayItems(true)
    binding.footerLayout.visibility = View.VISIBLE
  }

  /**
   * true opens the shortcuts: the list gets input_screen_width, the footer
   * input_screen_width_collapsed_nav and becomes focused. false gives the list
   * input_screen_width_collapsed_shortcuts and the footer input_screen_width_expanded_nav.
   */
  private fun updateOverlayItems(isCollapsed: Boolean) {
    val transition = TransitionSet().apply {
      setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
      addTransition(ChangeBounds())
      setDuration(100)
      addListener(object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
          if (isCollapsed) {
            binding.footerLayout.requestFocus()
          }
        }

        override fun onTransitionEnd(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionResume(transition: Transition) {}
      })
    }
    // The commit callback runs only after the new list is applied, so the width animation starts
    // once the items already carry the new isCollapsed value.
    overlayItemAdapter.submitList(overlayItemAdapter.currentList.map { list ->
      list.copy(isCollapsed = isCollapsed)
    }) {
      // beginDelayedTransition must come before applyTo so ChangeBounds can record the old bounds
      // and animate to the new ones.
      TransitionManager.beginDelayedTransition(binding.focusLayout, transition)
      ConstraintSet().apply {
        clone(binding.focusLayout)
        constrainWidth(
          binding.list.id,
          if (!isCollapsed) collapsedShortcutWidth else expandedShortcutWidth
        )
        constrainWidth(
          binding.footerLayout.id,
          if (isCollapsed) expandedNavWidth else collapsedNavWidth
        )
        applyTo(binding.focusLayout)
      }
    }
    // Visibility and analytics change at once, without waiting for the list commit or the
    // animation.
    if (isCollapsed) {
      binding.focusList.isVisible = true
      analytics.logScreen(Analytics.ScreenTag.OVERLAY_SHORTCUTS)
    } else {
      binding.focusList.isVisible = false
      analytics.log(Analytics.OverlayShortcuts.Hide())
    }
  }

  private fun updateHeaderNetwork() {
    binding.header.updateNetworkIcon(networkManager)
  }

  protected open fun updateDividerVisibility() {
    // The title is visible only while viewModel reports an emergency environment.
    binding.title.isVisible = viewModel.isEmergencyEnvironment()
  }

  protected open fun setupShortcutRecyclerView() {
    binding.focusList.addItemDecoration(SpacingDecoration(20, 1))
    binding.focusList.layoutManager =
      object : LinearLayoutManager(context, VERTICAL, false) {
        // Keep focus inside the list at its first and last items
        override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
          when {
            // Returning the focused view keeps focus in place at the ends: with 5 items, DOWN on
            // position 4 or UP on position 0 stays put.
            direction == View.FOCUS_DOWN && getPosition(focused) == itemCount - 1 -> return focused
            direction == View.FOCUS_UP && getPosition(focused) == 0 -> return focused
          }
          return super.onInterceptFocusSearch(focused, direction)
        }
      }
    // The footer starts hidden; only showShortcuts makes it visible again.
    binding.footerLayout.isVisible = false
  }

  /**
   * getDimension returns pixels as a float and toInt truncates it, so 240.7 becomes 240.
   */
  private val collapsedShortcutWidth by lazy {
    binding.root.resources.getDimension(R.dimen.input_screen_width_collapsed_shortcuts).toInt()
  }
  private val expandedShortcutWidth by lazy {
    binding.root.resources.getDimension(R.dimen.input_screen_width).toInt()
  }
  private val expandedNavWidth by lazy {
    binding.root.resources.getDimension(R.dimen.input_screen_width_collapsed_nav).toInt()
  }
  private val collapsedNavWidth by lazy {
    binding.root.resources.getDimension(R.dimen.input_screen_width_expanded_nav).toInt()
  }
}
