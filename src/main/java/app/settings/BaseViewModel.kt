package app.settings

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.sylemex.shadow.core.utils.TvUtils

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {

    abstract val authState: LiveData<AuthState>
    abstract val tvState: LiveData<Boolean>
    abstract val emailData: LiveData<String>
    abstract val customerEmail: LiveData<String>
    abstract val deviceStatus: LiveData<DeviceStatus>
    abstract val logoutResult: LiveData<LogoutResult>
    abstract val pendingLogout: LiveData<Pair<Intent, Int>>

    /**
     * Resolves strings against the application context, which outlives any Activity.
     */
    protected fun String(i: Int, vararg args: Any): String {
        return getApplication<Application>().applicationContext.getString(i, *args)
    }

    abstract fun onInit()

    /**
     * Exactly the negation of isTv, so a non-TV device without a touchscreen still counts as
     * mobile.
     */
    protected fun isMobile(): Boolean {
        return !TvUtils.isTv(getApplication<Application>().applicationContext)
    }

    /**
     * Independent of isTv: a device may lack a touchscreen whether or not it is a TV.
     */
    protected fun hasTouchscreen(): Boolean {
        val context = getApplication<Application>().applicationContext
        val pm = context.packageManager
        return pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }

    protected fun isTv(): Boolean {
        return TvUtils.isTv(getApplication<Application>().applicationContext)
    }

    // Hook for subclasses; does nothing by default
    open fun refresh() {}
}
