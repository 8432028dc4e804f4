/*
 * Keeps a list of cached setting items, each tied to preference keys and an optional update
 * callback, and posts the visible ones through customerEmail. Preference changes are handled on
 * the main thread: the first cached item bound to the changed key runs its update, then the list
 * is republished. clearAppData reruns every update before republishing. Subclasses reach the list
 * through getItems, notifyKeyChanged and runAllUpdates. The subscription is held in a
 * CompositeDisposable that onCleared clears.
 */
package app.settings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.utils.Optional
import event.Event
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem

/**
 * Base settings view model.
 */
abstract class SettingsViewModel(
        application: Application,
        private val preferences: PreferencesService
) : BaseViewModel(application) {

    /**
     * item is mutable so an update callback can swap the shown SettingItem in place; with the
     * default empty key list, no preference change ever matches the entry.
     */
    data class SettingsItemCache(
            var item: SettingItem,
            val key: List<PreferencesService.Keys> = emptyList(),
            val update: ((SettingsItemCache) -> Unit)? = null
    )

    override val customerEmail = MutableLiveData<List<SettingItem>>()
    override val emailData = MutableLiveData<Event<DialogRequest>>()
    override val authState = MutableLiveData<Event<Boolean>>()
    override val tvState = MutableLiveData<Event<PermissionItem>>()
    override val deviceStatus = MutableLiveData<Event<Boolean>>()
    override val logoutResult = MutableLiveData<Optional<ui.item.SettingsItemCache>>()
    override val pendingLogout = MutableLiveData<Event<Boolean>>()
    private val items = ArrayList<SettingsItemCache>()
    private val compositeDisposable = CompositeDisposable()

    init {
        subscribeToPreferenceChanges()
    }

    // Runs the update of the first cached item bound to a changed preference key,
    // then republishes the visible items.
    private fun subscribeToPreferenceChanges() {
        val disposable = preferences.preferenceChange
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map { key -> Optional.ofNullable(items.firstOrNull { it.key.contains(key) }) }
                .filter { it.isPresent }
                .map { it.get()!! }
                .subscribe {
                    // An item without an update also skips republishing, so customerEmail keeps
                    // its last value.
                    it.update?.let { fn ->
                        fn(it)
                        publishEnabledItems()
                    }
                }
        compositeDisposable.add(disposable)
    }

    override fun clearAppData() {
        runAllUpdates()
        publishEnabledItems()
    }

    protected fun getItems() = items

    protected fun publishEnabledItems() {
        // filter and map build a new list, so later edits to items do not alter what was already
        // posted.
        customerEmail.postValue(items
                .filter { it.item.isVisible }
                .map { it.item })
    }

    /**
     * Unlike the change subscription, this does not republish; callers need publishEnabledItems
     * for the new state to show.
     */
    protected fun notifyKeyChanged(key: PreferencesService.Keys) {
        items.filter { it.key.contains(key) }
                .forEach { it.update?.invoke(it) }
    }

    protected fun runAllUpdates() {
        items.forEach {
            it.update?.invoke(it)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the preference subscription so it stops touching items once the model is
        // cleared.
        compositeDisposable.clear()
    }
}
