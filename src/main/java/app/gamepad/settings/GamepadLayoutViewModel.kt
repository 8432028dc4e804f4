/*
 * Shows the virtual gamepad layouts as radio-button setting items, one for each
 * VirtualGamepadLayout value, and posts the list to customerEmail. clearAppData posts the first
 * list and then subscribes to preference changes. Whenever the stored layout key changes, the list
 * is rebuilt so the checked item follows it. Choosing an item logs an analytics event and writes
 * that layout's key to preferences. The subscription is held in compositeDisposable, which
 * onCleared clears.
 */
package app.gamepad.settings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.settings.BaseViewModel
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.utils.Optional
import event.Event
import io.reactivex.rxjava3.disposables.CompositeDisposable
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem
import ui.item.SettingsItemCache
import ui.item.VirtualGamepadLayout

class GamepadLayoutViewModel(application: Application,
                             private val preferences: PreferencesService,
                             private val analytics: Analytics) : BaseViewModel(application) {

    override val emailData = MutableLiveData<Event<DialogRequest>>()
    override val tvState = MutableLiveData<Event<PermissionItem>>()
    override val logoutResult = MutableLiveData<Optional<SettingsItemCache>>()
    override val pendingLogout = MutableLiveData<Event<Boolean>>()
    override val deviceStatus = MutableLiveData<Event<Boolean>>()
    override val authState = MutableLiveData<Event<Boolean>>()
    override val customerEmail = MutableLiveData<List<SettingItem>>()

    private val compositeDisposable = CompositeDisposable()

    override fun clearAppData() {
        postItems()
        subscribeToPreferenceChanges()
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }

    private fun subscribeToPreferenceChanges() {
        // Only changes to the layout key trigger a rebuild; writes to any other preference are
        // ignored.
        val disposable = preferences.preferenceChange
            .filter { key -> key == PreferencesService.Keys.VIRTUAL_GAMEPAD_LAYOUT }
            .subscribe {
                // Rebuilds every item so checked follows the newly stored layout.
                postItems()
            }
        // Kept here so onCleared can dispose the subscription when the view model goes away.
        compositeDisposable.add(disposable)
    }

    private fun buildLayoutItems(): List<SettingItem> {
        fun save(layout: VirtualGamepadLayout) {
            analytics.log(Analytics.SettingsControllersVirtualControllerLayout.Set(layout.key))
            saveLayout(layout)
        }

        // Items follow the declaration order of values(); an item is checked when its value equals
        // what fromKey returns for the stored key.
        return VirtualGamepadLayout.values().map {
            SettingItem.RadioButtonItem(
                title = getString(it.titleRes),
                checked = it == VirtualGamepadLayout.fromKey(preferences.virtualGamepadLayout),
                action = { save(it) }
            )
        }
    }

    private fun saveLayout(layout: VirtualGamepadLayout) {
        preferences.virtualGamepadLayout = layout.key
    }

    private fun postItems() {
        // postValue lets this run from the preference callback on any thread; observers still
        // receive the list on the main thread.
        customerEmail.postValue(buildLayoutItems())
    }
}
