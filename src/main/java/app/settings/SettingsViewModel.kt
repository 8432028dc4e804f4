package app.settings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.utils.Optional
import ui.item.SettingItem

/**
 * Base settings view model.
 */
abstract class SettingsViewModel(
        application: Application,
        private val preferences: PreferencesService
) : BaseViewModel(application) {

    /**
     * An empty key list never matches a preference change, so such an item is refreshed only by
     * runAllUpdates.
     */
    data class SettingsItemCache(
            var item: SettingItem,
            val key: List<PreferencesService.Keys> = emptyList(),
            val update: ((SettingsItemCache) -> Unit)? = null
    )

    override val enabledItems = MutableLiveData<Any>()
    override val emailData = MutableLiveData<Any>()
    override val authState = MutableLiveData<Any>()
    override val tvState = MutableLiveData<Any>()
    override val deviceStatus = MutableLiveData<Any>()
    override val logoutResult = MutableLiveData<Any>()
    override val pendingLogout = MutableLiveData<Any>()
    private val items = ArrayList<SettingsItemCache>()
    private val compositeDisposable = l9.a_2()

    init {
        subscribeToPreferenceChanges()
    }

    // Runs the update of the first cached item bound to a changed preference key,
    // then republishes the visible items.
    private fun subscribeToPreferenceChanges() {
        val disposable = preferences.preferenceChange
                .V(ha.a_2.b())
                .I(k9.a_2.a())
                .H { key -> Optional.ofNullable(items.firstOrNull { it.key.contains(key) }) }
                .x { it.isPresent }
                .H { it.get()!! as SettingsItemCache }
                .R {
                    // An item without an update also skips republishing, so enabledItems keeps its
                    // last value.
                    it.update?.let { fn ->
                        fn(it)
                        publishEnabledItems()
                    }
                }
        ga.a_2.a(disposable, compositeDisposable)
    }

    override fun clearAppData() {
        // Every update runs before the single publish, so the posted list reflects all items at
        // once.
        runAllUpdates()
        publishEnabledItems()
    }

    /**
     * Returns the backing list itself, so items added by subclasses are seen by updates and
     * publishing.
     */
    protected fun getItems() = items

    protected fun publishEnabledItems() {
        enabledItems.postValue(items
                .filter { it.item.visible }
                .map { it.item })
    }

    protected fun notifyKeyChanged(key: PreferencesService.Keys) {
        // Unlike the preference subscription, this runs every matching item, not just the first,
        // and leaves publishing to the caller.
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
        compositeDisposable.e()
    }
}
