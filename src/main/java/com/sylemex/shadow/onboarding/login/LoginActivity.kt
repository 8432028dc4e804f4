/*
 * Login screen whose UI is built by LoginViewHolder, which reports back through a contract object:
 * back navigation, a help launch when login starts, and moving on once login completes. Non-TV
 * devices are held in portrait, and after login TV devices go to input detection while others go
 * straight home.
 */
package com.sylemex.shadow.onboarding.login

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.common.help.HelpLauncher
import com.sylemex.shadow.common.device.DeviceHelper
import com.sylemex.shadow.home.HomeActivity
import com.sylemex.shadow.onboarding.input.InputDetectionActivity
import com.sylemex.shadowcloudgaming.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : AppCompatActivity() {

    companion object {

        /**
         * FLAG_ACTIVITY_SINGLE_TOP is always set; with clearTopTask true (the default), the extra
         * flags wipe the existing task so login becomes its root activity.
         */
        fun start(context: Context, clearTopTask: Boolean = true) {
            val intent = Intent(context, LoginActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                if (clearTopTask) {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    private val viewModel: LoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated layout picks up the login
        // styling.
        setTheme(R.style.ShadowTheme_Login)
        setContentView(R.layout.activity_login)
        // The holder is not kept in a field; it receives the activity lifecycle and drives
        // navigation only through the contract below.
        LoginViewHolder(
            view = findViewById<ConstraintLayout>(ViewIds.login_root_view),
            viewModel = viewModel,
            lifecycle = lifecycle,
            contract = object : LoginViewHolder.LoginContract {
                override fun navigateBack() {
                    this@LoginActivity.onBackPressed()
                }

                override fun onLoginStarted() {
                    HelpLauncher.launch(this@LoginActivity)
                }

                override fun home() {
                    navigateNext()
                }
            }
        )

        // Lock to portrait unless the device check passes
        if (!DeviceHelper.isTv(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * Both branches start the next activity from this one; this method does not finish the login
     * activity.
     */
    private fun navigateNext() {
        if (DeviceHelper.isTv(this)) {
            InputDetectionActivity.start(this)
        } else {
            HomeActivity.start(this)
        }
    }
}
