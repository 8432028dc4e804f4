package app.display

import android.app.Application
import app.settings.SettingsViewModel
import app.renderer.MultiWindowManager
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.SimpleShadowCallback
import com.sylemex.shadow.core.display.InternalDisplay
import com.sylemex.shadow.core.display.InternalDisplayManager
import com.sylemex.shadow.core.utils.Optional
import app.R
import ui.item.SettingsItemCache
import java.lang.ref.WeakReference
import timber.log.Timber

/*
 * Base class for the display settings view models, applies the preferred resolution of its display.
 * */
abstract class BaseDisplayViewModel(
    application: Application,
    preferences: PreferencesService,
    private val internalDisplay: InternalDisplay,
    private val internalDisplayManager: InternalDisplayManager,
    private val rendererWindowService: MultiWindowManager
) : SettingsViewModel(application, preferences) {

    /**
     * Renderer callback that updates the pending resolution state of the view model.
     * */
    protected class ViewModelCallback(viewModel: BaseDisplayViewModel) : SimpleShadowCallback() {

        // Weak reference so the callback does not keep the view model alive.
        private val viewModelRef = WeakReference(viewModel)

        override fun onVideoAvailable(width: Short, available: Boolean) {
            Timber.d("onVideoAvailable($available)")
            if (available) {
                // Video becoming available clears the pending state by posting an empty Optional,
                // which lets applyResolution send again.
                viewModelRef.get()?.logoutResult?.postValue(Optional.empty())
            }
        }

        override fun onSendResolution(status: Short, success: Boolean) {
            Timber.d("onSendResolution($success)")
            if (!success) return
            // The pending message is posted once the send succeeds, and it stays until video
            // becomes available again.
            viewModelRef.get()?.let { viewModel ->
                viewModel.logoutResult.postValue(
                    Optional.of(
                        SettingsItemCache(viewModel.getString(R.string.settings_video_display_resolution_apply_pending))
                    )
                )
            }
        }
    }

    protected fun applyResolution() {
        Timber.e("applyResolution()")
        // A non-empty Optional means a resolution is still waiting on the renderer. A value never
        // posted (null) counts as not pending.
        if (logoutResult.value?.get() != null) {
            // If there is another "request" pending, ignore this request
            Timber.w("Apply resolution is still pending, do not apply resolution")
            return
        }

        // Preferred values are read at call time, so the latest stored resolution, frame rate and
        // scaling are sent together.
        rendererWindowService.sendResolution(
            internalDisplay,
            internalDisplayManager.getPreferredResolution(internalDisplay),
            internalDisplayManager.getPreferredFrameRate(internalDisplay),
            internalDisplayManager.getPreferredScaling(internalDisplay)
        )
    }

}
