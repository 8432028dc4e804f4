/*
 * Publishes the bandwidth choice screen as one radio item per BandwidthPreset into the LiveData
 * exposed through customerEmail. clearAppData posts the first list and subscribes so that a
 * STREAMING_BANDWIDTH change rebuilds it. onCleared drops that subscription. Picking a preset
 * stores the rate in bits per second and passes it to the renderer.
 */
package app.streaming

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.R
import app.settings.BaseViewModel
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import com.sylemex.shadow.core.api.service.shadow.renderer.RendererService
import com.sylemex.shadow.core.utils.Optional
import event.Event
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import ui.item.DialogRequest
import ui.item.PermissionItem
import ui.item.SettingItem
import ui.item.SettingsItemCache

class SettingsViewModel(
    application: Application,
    private val preferences: PreferencesService,
    private val rendererService: RendererService,
    private val analytics: Analytics
) : BaseViewModel(application) {

    /**
     * Holds the preference subscription from subscribeToPreferenceChanges until onCleared clears
     * it.
     */
    private val disposables = CompositeDisposable()
    private val _bandwidthItems = MutableLiveData<List<SettingItem>>()

    // Bandwidth preset options in Mbps
    enum class BandwidthPreset(val megabits: Int) {
        TINIEST(1),
        BRUNO(3),
        MICRO(5),
        TINY(10),
        MINI(15),
        LOW(20),
        MEDIUM(30),
        HIGH(40),
        ULTRA(50),
        INFINITE(70)
    }

    /**
     * customerEmail hands out the same LiveData that publishItems posts the bandwidth list to.
     */
    override val customerEmail: MutableLiveData<List<SettingItem>>
        get() = _bandwidthItems
    override val emailData: MutableLiveData<Event<DialogRequest>> = MutableLiveData()
    override val tvState: MutableLiveData<Event<PermissionItem>> = MutableLiveData()
    override val deviceStatus: MutableLiveData<Event<Boolean>> = MutableLiveData()
    override val logoutResult: MutableLiveData<Optional<SettingsItemCache>> = MutableLiveData()
    override val authState: MutableLiveData<Event<Boolean>> = MutableLiveData()
    override val pendingLogout: MutableLiveData<Event<Boolean>> = MutableLiveData()

    private fun buildBandwidthItems(): List<SettingItem> {
        return buildList {
            // An item is checked only when its megabits equal the stored rate in whole Mbps. A
            // stored 25_000_000 bps gives 25, which matches no preset, so nothing is checked.
            addAll(
                BandwidthPreset.entries.map { preset ->
                    SettingItem.RadioButtonItem(
                        title = getString(R.string.settings_streaming_bandwidth_item, preset.megabits),
                        checked = preset.megabits == getBandwidthMbps(),
                        action = {
                            analytics.log(Analytics.SettingsNetworkBandwidth.Set(preset.megabits))
                            setBandwidthMbps(preset.megabits)
                        }
                    )
                }
            )
        }
    }

    // Returns bandwidth in Mbps
    private fun getBandwidthMbps(): Int {
        return preferences.getStreamingBandwidth() / 1_000_000
    }

    // Sets bandwidth in Mbps (converts to bps)
    private fun setBandwidthMbps(megabits: Int) {
        // This is Int arithmetic; the largest preset, 70, gives 70_000_000, well inside Int range.
        val bps = megabits * 1000 * 1000
        preferences.setStreamingBandwidth(bps)
        rendererService.setBitrate(bps)
    }

    private fun subscribeToPreferenceChanges() {
        // Only STREAMING_BANDWIDTH changes rebuild the list. That includes the change
        // setBandwidthMbps makes, which moves the check mark to the picked preset.
        preferences
            .preferenceChange
            .filter { it == PreferencesService.Keys.STREAMING_BANDWIDTH }
            .subscribe { publishItems() }
            .addTo(disposables)
    }

    private fun publishItems() {
        // postValue lets the preference callback publish from any thread, and LiveData delivers
        // the value on the main thread.
        _bandwidthItems.postValue(buildBandwidthItems())
    }

    override fun clearAppData() {
        // The first list is posted before subscribing, so the screen has items even if no
        // bandwidth change ever arrives.
        publishItems()
        subscribeToPreferenceChanges()
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing after super stops the preference subscription, so no rebuilt list is posted
        // once the model is cleared.
        disposables.clear()
    }
}
