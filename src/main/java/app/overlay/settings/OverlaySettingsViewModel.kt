package app.overlay.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * The overlay's settings page as DependencyModules registers it; it holds no state of its own.
 */
class OverlaySettingsViewModel(application: Application) : AndroidViewModel(application)
