/*
 * Shared string constants for log tags, network type names, platform and device labels, bandwidth
 * mode values, privacy levels and the default gamepad layout name.
 */
package com.sylemex.shadow.core.utils

class Constants {
    companion object {
        const val LOG_NAME = "launcher.status"
        const val LAUNCHER = "launcher"

        const val EMPTY = ""

        // Network
        const val NETWORK_TYPE_WIFI = "WIFI"
        /**
         * These labels are plain strings compared by exact text, so case matters: WIFI, not Wifi.
         */
        const val NETWORK_TYPE_ETHERNET = "ETHERNET"
        const val NETWORK_TYPE_CELLULAR_5G = "5G"
        const val NETWORK_TYPE_CELLULAR_4G = "4G"
        const val NETWORK_TYPE_CELLULAR_3G = "3G"
        const val NETWORK_TYPE_CELLULAR_2G = "2G"
        // Platform
        const val ANDROID = "Android"
        // Devices
        const val DEVICE_SMARTPHONE = "SMARTPHONE"
        const val DEVICE_TV = "TV"
        const val DEVICE_VR = "VR"
        // Metadata
        const val METADATA_BANDWIDTH_MANUAL = "manual"
        /**
         * Unlike most labels here, the bandwidth mode values are lowercase.
         */
        const val METADATA_BANDWIDTH_AUTO = "automatic"
        // Privacy
        const val PRIVACY_PUBLIC = "PUBLIC"
        const val PRIVACY_PRIVATE = "PRIVATE"

        // Other
        const val DEFAULT_GAMEPAD_LAYOUT = "gamepad_classic"
    }
}
