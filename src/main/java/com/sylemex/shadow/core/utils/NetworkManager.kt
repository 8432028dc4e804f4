/*
 * Tracks connectivity by registering itself as a ConnectivityManager callback during construction
 * and republishing each change as a NetworkState through a BehaviorSubject. The callbacks store a
 * connected flag and the last capabilities, then rebuild and emit a state from both, while the
 * query methods read those same fields on demand. Wi-Fi strength and cellular generation are
 * computed from platform services when asked, falling back to UNKNOWN.
 */
package com.sylemex.shadow.core.utils

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import timber.log.Timber

class NetworkManager(
    private val connectivityManager: ConnectivityManager,
    private val wifiManager: WifiManager,
) : ConnectivityManager.NetworkCallback() {

    /**
     * Starts empty, so subscribers see nothing until the first callback; after that each new
     * subscriber gets the latest state.
     */
    private val state: BehaviorSubject<NetworkState> = BehaviorSubject.create()

    /**
     * Not cleared by onLost, which is why the query methods also check isConnected.
     */
    private var networkCapabilities: NetworkCapabilities? = null
    private var isConnected = false

    /**
     * Runs after the fields above are initialised; callbacks may arrive as soon as registration
     * returns, so those declarations must stay above this block.
     */
    init {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                connectivityManager.registerDefaultNetworkCallback(this)
            }
            else -> {
                // Older versions get callbacks for each network matching a default request, not
                // only the default one.
                connectivityManager.registerNetworkCallback(
                    NetworkRequest.Builder().build(), this
                )
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun getCurrentNetworkWifiInfo(): WifiInfo? {
        // From S this reads the cached capabilities, so it is null until a Wi-Fi network has
        // delivered them.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            networkCapabilities?.transportInfo as? WifiInfo
        } else {
            wifiManager.connectionInfo
        }
    }

    @Suppress("DEPRECATION")
    private fun getTelephonyNetworkType(): Int {
        // A thrown exception and a missing active network both end as NETWORK_TYPE_UNKNOWN.
        return try {
            connectivityManager.activeNetworkInfo?.subtype
        } catch (e: Exception) {
            Timber.d(e, "Failed to get telephony network type")
            null
        } ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    private fun isCellular(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    private fun isEthernet(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    private fun isMetered(networkCapabilities: NetworkCapabilities): Boolean {
        return !when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ||
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED)
            }
            else -> {
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            }
        }
    }

    private fun isWifi(networkCapabilities: NetworkCapabilities): Boolean {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun updateNetworkStateFromCurrentNetwork() {
        // Unmetered until capabilities arrive; afterwards only a metered cellular network is
        // reported as metered, so metered Wi-Fi gives false.
        val networkState = networkCapabilities?.let { networkCapabilities ->
            NetworkState(
                isConnected = isConnected,
                isMetered = isCellular(networkCapabilities) && isMetered(networkCapabilities),
            )
        } ?: NetworkState(
            isConnected = isConnected,
            isMetered = false,
        )
        Timber.e("Network state updated: $networkState")
        state.onNext(networkState)
    }

    fun getCurrentNetworkCellularType(): CellularNetworkType {
        // IWLAN counts as 4G; any unlisted code, including the unknown fallback, gives UNKNOWN.
        return when (getTelephonyNetworkType()) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN,
            TelephonyManager.NETWORK_TYPE_GSM,
            -> CellularNetworkType.CELLULAR_2G

            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
            -> CellularNetworkType.CELLULAR_3G

            TelephonyManager.NETWORK_TYPE_LTE,
            TelephonyManager.NETWORK_TYPE_IWLAN,
            // LTE carrier aggregation (not a public SDK constant)
            19,
            -> CellularNetworkType.CELLULAR_4G

            TelephonyManager.NETWORK_TYPE_NR -> CellularNetworkType.CELLULAR_5G
            else -> CellularNetworkType.UNKNOWN
        }
    }

    fun getCurrentNetworkWifiStrength(): SignalStrength {
        val wifiInfo = getCurrentNetworkWifiInfo()
        if (wifiInfo == null) {
            return SignalStrength.UNKNOWN
        }

        val totalSignalLevelCount = SignalStrength.values().size - 1
        val maxSignalLevel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wifiManager.maxSignalLevel
        } else {
            // Legacy calculateSignalLevel with three levels returns 0 to 2, because
            // totalSignalLevelCount excludes UNKNOWN.
            totalSignalLevelCount - 1
        }

        // Guards the division below: a maximum of 0 makes the bucket size (0 + 2) / 3 = 0.
        if (maxSignalLevel == 0) {
            return SignalStrength.UNKNOWN
        }

        // Rounds maximum / 3 up. With a maximum of 4 the size is 2, and levels 0..4 give indices
        // 1, 1, 2, 2, 3; before R the size is 1, and levels 0..2 give 1, 2, 3.
        val signalLevelSize = (maxSignalLevel + totalSignalLevelCount - 1) / totalSignalLevelCount
        val signalLevel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wifiManager.calculateSignalLevel(wifiInfo.rssi)
        } else {
            WifiManager.calculateSignalLevel(wifiInfo.rssi, totalSignalLevelCount)
        }

        if (signalLevel < 0 || signalLevel > maxSignalLevel) {
            return SignalStrength.UNKNOWN
        }

        // Adding 1 skips UNKNOWN at index 0.
        return SignalStrength.values()[signalLevel / signalLevelSize + 1]
    }

    /**
     * False when no capabilities have arrived yet.
     */
    fun isCurrentNetworkCellular(): Boolean =
        isCurrentNetworkConnected() && networkCapabilities?.let(::isCellular) == true

    fun isCurrentNetworkConnected(): Boolean =
        isConnected

    fun isCurrentNetworkEthernet(): Boolean =
        isCurrentNetworkConnected() && networkCapabilities?.let(::isEthernet) == true

    fun isCurrentNetworkWifi(): Boolean =
        isCurrentNetworkConnected() && networkCapabilities?.let(::isWifi) == true

    override fun onAvailable(network: Network) {
        isConnected = true
        updateNetworkStateFromCurrentNetwork()
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        this.networkCapabilities = networkCapabilities
        updateNetworkStateFromCurrentNetwork()
    }

    /**
     * The cached capabilities stay, so the emitted state keeps the lost network's metered value.
     */
    override fun onLost(network: Network) {
        isConnected = false
        updateNetworkStateFromCurrentNetwork()
    }

    // Replays the last state to new subscribers while at least one is subscribed
    fun state(): Observable<NetworkState> {
        // Each call builds a separate shared chain, so only subscribers to the same returned
        // Observable share one upstream subscription.
        return state.replay(1).refCount()
    }

    enum class CellularNetworkType {
        UNKNOWN, CELLULAR_2G, CELLULAR_3G, CELLULAR_4G, CELLULAR_5G
    }

    /**
     * Used by position in getCurrentNetworkWifiStrength: UNKNOWN must stay first and the rest
     * ascending, and any added entry changes the bucket count.
     */
    enum class SignalStrength {
        UNKNOWN, WEAK, MEDIUM, STRONG
    }

    data class NetworkState(
        val isConnected: Boolean,
        val isMetered: Boolean,
    )
}
