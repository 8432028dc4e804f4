/*
 * Hosts the approval-code screen: it sets the layout, locks phones to portrait and hands the root
 * ConstraintLayout to ApprovalCodeViewHolder. The holder handles input and results, and it calls
 * back through the Listener built here. Back, from the system key or the holder's back button,
 * asks AuthService for a password reset before finishing. Close finishes without that request.
 */
package com.sylemex.shadow.onboarding.approval

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.common.help.HelpLauncher
import com.sylemex.shadow.common.util.DeviceHelper
import com.sylemex.shadow.common.service.auth.AuthService
import com.sylemex.shadowcloudgaming.R
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class ApprovalCodeActivity : AppCompatActivity() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-Activity context, such
         * as an application context.
         */
        fun start(context: Context) {
            Intent(context, ApprovalCodeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                context.startActivity(it)
            }
        }
    }

    private val viewModel: ApprovalCodeViewModel by viewModel()

    private val authService: AuthService by inject()

    /**
     * The holder's onBack routes here too, so both back paths request a password reset, while
     * onClose skips it.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        authService.requestPasswordReset()
        finishAfterTransition()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_code)

        val contract = object : ApprovalCodeViewHolder.Listener {
            override fun onBack() {
                onBackPressed()
            }

            override fun onHelp() {
                HelpLauncher.launch(this@ApprovalCodeActivity)
            }

            override fun onClose() {
                finishAfterTransition()
            }
        }

        if (!DeviceHelper.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        findViewById<ConstraintLayout>(ViewIds.approval_root_view)!!.also {
            ApprovalCodeViewHolder(it, viewModel, lifecycle, contract)
        }
    }
}
