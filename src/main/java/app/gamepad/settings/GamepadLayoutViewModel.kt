package app.gamepad.settings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.settings.BaseViewModel
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import ui.item.SettingItem
import ui.item.VirtualGamepadLayout

class GamepadLayoutViewModel(application: Application,
                             private val preferences: PreferencesService,
                             private val analytics: Analytics) : BaseViewModel(application) {

    override val emailData = MutableLiveData<Any>()
    override val tvState = MutableLiveData<Any>()
    override val logoutResult = MutableLiveData<Any>()
    override val pendingLogout = MutableLiveData<Any>()
    override val deviceStatus = MutableLiveData<Any>()
    override val authState = MutableLiveData<Any>()
    override val customerEmail = MutableLiveData<List<SettingItem>>()

    private val compositeDisposable = l9.a_2()

    override fun clearAppData() {
        postItems()
        subscribeToPreferenceChanges()
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.e()
    }

    private fun subscribeToPreferenceChanges() {
        val disposable = preferences.preferenceChange
            .x { key -> key == PreferencesService.Keys.VIRTUAL_GAMEPAD_LAYOUT }
            .R {
                // Rebuilds every item so isSelected follows the newly stored layout.
                postItems()
            }
        ga.a_2.a(disposable, compositeDisposable)
    }

    private fun buildLayoutItems(): List<SettingItem> {
        fun save(layout: VirtualGamepadLayout) {
            // Logs the chosen key, then stores it, which triggers the preference-change repost.
            analytics.log(Analytics.SettingsControllersVirtualControllerLayout.Set(layout.key))
            saveLayout(layout)
        }

        return VirtualGamepadLayout.values().map {
            SettingItem.RadioButtonItem(
                title = getString(it.titleRes),
                isSelected = it == VirtualGamepadLayout.fromKey(preferences.virtualGamepadLayout),
                action = { save(it) }
            )
        }
    }

    private fun saveLayout(layout: VirtualGamepadLayout) {
        preferences.virtualGamepadLayout = layout.key
    }

    private fun postItems() {
        // postValue accepts calls from any thread; observers receive it on the main thread.
        customerEmail.postValue(buildLayoutItems())
    }
}
