package app.permission

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.R
import timber.log.Timber
import ui.item.PermissionItem

class PermissionRequester constructor(
        private val activity: AppCompatActivity,
) : ActivityCompat.OnRequestPermissionsResultCallback {
    companion object {
        private const val REQUEST_CODE = 5302
    }

    /**
     * Keyed by permission, so only one request per permission is outstanding at a time.
     */
    private val pendingRequests = mutableMapOf<String, PermissionItem>()

    private fun hasPermission(permission: String) = ContextCompat.checkSelfPermission(activity,
            permission) == PackageManager.PERMISSION_GRANTED

    fun requestPermission(permissionRequest: PermissionItem) {
        // An already granted permission answers immediately, without asking the system.
        if (hasPermission(permissionRequest.permission)) {
            permissionRequest.callback(true)
            return
        }

        // A repeat request for a pending permission is dropped, and its callback is never called.
        if (!pendingRequests.containsKey(permissionRequest.permission)) {
            pendingRequests[permissionRequest.permission] = permissionRequest

            ActivityCompat.requestPermissions(activity,
                    arrayOf(
                        permissionRequest.permission
                    ),
                    REQUEST_CODE)
        }
    }

    private fun showSettingsDialog(permissionRequest: PermissionItem) {
        // Shown only when no rationale should be shown.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissionRequest.permission)) {
            AlertDialog.Builder(activity)
                .setTitle(permissionRequest.dialogText.title)
                .setMessage(permissionRequest.dialogText.message)
                .setPositiveButton(activity.getString(R.string.open_settings)) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.Builder().scheme("package").opaquePart(activity.packageName).build())
                    activity.startActivity(intent)
                }
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE) {
            // Each request asks for a single permission, so only the first entry is read.
            val permission = permissions.getOrNull(0)

            val request = if (permission != null) {
                pendingRequests[permission]
            } else {
                null
            }

            // An unmatched result fails and clears every pending request, so no caller waits
            // forever.
            if (request == null) {
                Timber.e("Permission request went wrong, check request $requestCode collision")

                for (removeRequest in pendingRequests.values) {
                    removeRequest.callback(false)
                }

                pendingRequests.clear()

                return
            }

            // Empty results count as -1, which equals PERMISSION_DENIED. Any denial therefore
            // offers the settings dialog.
            val event = grantResults.getOrNull(0) ?: -1

            request.callback(event == PackageManager.PERMISSION_GRANTED)

            if (event == -1) {
                showSettingsDialog(request)
            }

            // Removing the entry lets the same permission be requested again.
            pendingRequests.remove(request.permission)
        }
    }
}
