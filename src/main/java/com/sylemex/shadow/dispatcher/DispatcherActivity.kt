/*
 * Entry screen that shows an empty layout and routes on states from DispatcherViewModel. Error
 * shows a banner that stays up, Ready goes to input detection on TV or home otherwise, and Welcome
 * opens the welcome flow. The observer is set in onCreate, while onResume restarts the view
 * model's checks, so each return to this screen evaluates again. The Ready and Welcome routes
 * finish the activity.
 */
package com.sylemex.shadow.dispatcher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.TvUtils
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.sylemex.shadow.onboarding.welcome.WelcomeActivity
import app.ui.binding.EmptyLayoutBinding
import app.util2.IntentHelper
import org.koin.android.ext.android.inject
import resources.R
import app.banner.BannerSnackbar

class DispatcherActivity : AppCompatActivity() {

  companion object {
    fun start(context: Context) {
      val intent = Intent(context, DispatcherActivity::class.java)
      // NEW_TASK lets a non-activity context start this, and CLEAR_TASK makes it the only activity
      // in its task, so back cannot reach earlier screens.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }

  private val viewModel: DispatcherViewModel by inject()
  private val analytics: Analytics by inject()
  private lateinit var binding: EmptyLayoutBinding

  // region Error State

  private fun showErrorDialog() {
    // -2: indefinite duration
    val snackbar = BannerSnackbar.make(binding.root, -2)
    snackbar.view.setBackgroundResource(R.color.error)
    snackbar.setMessage(
        getString(R.string.dispatcher_offline_title),
        getString(R.string.dispatcher_offline_message)
    )
    val highlights = getString(R.string.error_network_unavailable_highlights)
    val helpCenterUrl = getString(R.string.url_help_center)
    snackbar.setLink(highlights, helpCenterUrl)

    snackbar.show()
  }

  // endregion

  // region Ready State

  private fun openInputDetection() {
    if (TvUtils.isTv(this)) {
      InputDetectionActivity.start(this)
    } else {
      IntentHelper.openHome(this)
    }
    // Finishing keeps the dispatcher off the back stack.
    finish()
  }

  // endregion

  // region Welcome State

  private fun openWelcome() {
    WelcomeActivity.start(this)
    finish()
  }

  // endregion

  // region AppCompatActivity

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = EmptyLayoutBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // The observer is tied to this activity's lifecycle, and IdleState falls into the else branch,
    // leaving the screen unchanged.
    viewModel.state.observe(this) {
      when (it) {
        DispatcherState.ErrorState -> showErrorDialog()
        DispatcherState.ReadyState -> openInputDetection()
        DispatcherState.WelcomeState -> openWelcome()
        else -> {
          //nothing
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    analytics.logScreen(Analytics.ScreenTag.SPLASH)
    // Runs on every resume; the view model clears earlier subscriptions first, so they do not pile
    // up.
    viewModel.observeStatus()
  }

  // endregion

}
