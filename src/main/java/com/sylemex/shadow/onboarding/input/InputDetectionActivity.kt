/*
 * Onboarding screen with two buttons. One opens the system's Bluetooth or input-device settings;
 * on Android 12 and later it first checks the BLUETOOTH_CONNECT runtime permission. The other logs
 * an analytics event and goes to the home screen. onCreate wires both clicks and registers the
 * permission launcher. openBluetoothSettings tries three settings actions in turn and shows a
 * toast only if none can be opened.
 */
package com.sylemex.shadow.onboarding.input

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ui.binding.DualButtonLayoutBinding
import app.util2.IntentHelper
import com.sylemex.shadow.core.api.service.analytics.Analytics
import org.koin.android.ext.android.inject
import resources.R

class InputDetectionActivity : AppCompatActivity() {

    private lateinit var binding: DualButtonLayoutBinding

    private val analytics by inject<Analytics>()

    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    companion object {

        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }

        // Clear-task together with new-task makes this activity the root of a fresh task, so Back
        // from it leaves the app instead of returning to the caller.
        fun createIntent(context: Context): Intent =
            Intent(context, InputDetectionActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.AppTheme)
        binding = DualButtonLayoutBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.secondToggle.hideIcon()

        binding.firstToggle.setOnClickListener(::onConnectBluetoothClick)
        binding.secondToggle.setOnClickListener(::onContinueClick)

        // registerForActivityResult has to run before the activity reaches STARTED, which is why
        // it sits in onCreate. The callback is empty, so granting the permission does not open
        // settings by itself; on the next tap checkBluetoothPermission finds the permission
        // granted.
        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {}
    }

    override fun onResume() {
        super.onResume()

        // Logging here instead of in onCreate reports the screen each time it comes back to the
        // foreground.
        analytics.logScreen(Analytics.ScreenTag.INPUT_DETECTION)
    }

    private fun onConnectBluetoothClick(toggle: View) {
        analytics.log(Analytics.InputDetection.ConnectBluetooth())

        // BLUETOOTH_CONNECT is only a runtime permission from Android 12 (S), so older versions go
        // straight to settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkBluetoothPermission()
        } else {
            openBluetoothSettings()
        }
    }

    private fun onContinueClick(toggle: View) {
        analytics.log(Analytics.InputDetection.Continue())

        IntentHelper.openHome(this)
    }

    private fun openBluetoothSettings() {
        // startActivity throws when no app handles the action, and runCatching turns that throw
        // into a failed Result so the next fallback can be tried.
        val result: Result<Unit> = runCatching {
            startActivity(Intent().apply {
                action = Settings.ACTION_BLUETOOTH_SETTINGS
            })
        }

        // Each onSuccess returns from openBluetoothSettings itself, because fold is inline. The
        // order is Bluetooth settings, then the connect-input action, then the general settings
        // screen, with the toast only after all three fail.
        result.fold(
            onSuccess = { return },
            onFailure = {
                val bleResult: Result<Unit> = runCatching {
                    startActivity(Intent().apply {
                        action = "com.google.android.intent.action.CONNECT_INPUT"
                    })
                }

                bleResult.fold(
                    onSuccess = { return },
                    onFailure = {
                        val defaultSettingsResult: Result<Unit> = runCatching {
                            startActivity(Intent().apply {
                                action = Settings.ACTION_SETTINGS
                            })
                        }

                        defaultSettingsResult.fold(
                            onSuccess = { return },
                            onFailure = {
                                Toast.makeText(
                                    this,
                                    getString(R.string.settings_open_error, getString(R.string.settings_name)),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * The annotation matches the SDK check in onConnectBluetoothClick, which calls this only on S
     * and above.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private fun checkBluetoothPermission() {
        when {
            ContextCompat.checkSelfPermission(
                this,
                permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED -> {
                openBluetoothSettings()
            }
            else -> {
                requestPermissionLauncher.launch(permission.BLUETOOTH_CONNECT)
            }
        }
    }

}
