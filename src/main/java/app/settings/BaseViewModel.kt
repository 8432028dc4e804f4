/*
 * Base for the settings view models: each subclass supplies the LiveData streams the screens
 * observe. The base class adds helpers that read resource strings and device features through the
 * application context, so they work without an activity. The two hooks do nothing unless a
 * subclass overrides them.
 */
package app.settings

import android.app.Application
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.sylemex.shadow.core.utils.Optional
import com.sylemex.shadow.core.utils.TvUtils
import event.Event
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem
import ui.item.SettingsItemCache

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    abstract val authState: LiveData<Event<Boolean>>
    abstract val tvState: LiveData<Event<PermissionItem>>
    abstract val emailData: LiveData<Event<DialogRequest>>
    abstract val customerEmail: LiveData<List<SettingItem>>
    abstract val deviceStatus: LiveData<Event<Boolean>>
    abstract val logoutResult: LiveData<Optional<SettingsItemCache>>
    abstract val pendingLogout: LiveData<Event<Boolean>>

    /**
     * Formats string resource i with args, for example a placeholder filled with an email address.
     */
    protected fun getString(i: Int, vararg args: Any): String {
        return getApplication<Application>().applicationContext.getString(i, *args)
    }

    /**
     * Runs once the user confirms the external display that authState asked about; only the
     * external display settings act on it.
     */
    open fun requestExternalDisplay() {}

    /**
     * Defined as the exact negation of isTv, so any device that is not a TV counts as mobile
     * whether or not it has a touchscreen.
     */
    protected fun isMobile(): Boolean {
        return !TvUtils.isTv(getApplication<Application>().applicationContext)
    }

    protected fun hasTouchscreen(): Boolean {
        val context = getApplication<Application>().applicationContext
        // Asks the system whether the device declares the touchscreen feature. Devices that lack
        // it return false.
        val pm = context.packageManager
        return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }

    protected fun isTv(): Boolean {
        return TvUtils.isTv(getApplication<Application>().applicationContext)
    }

    // Hook for subclasses; does nothing by default
    open fun clearAppData() {}
}
