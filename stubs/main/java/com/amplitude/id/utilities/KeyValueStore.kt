/*
 * Stand-in for the Amplitude SDK's key-value store interface (see com.amplitude.core.Amplitude):
 * the two calls that app/analytics/PrefsLongStore implements.
 */
package com.amplitude.id.utilities

interface KeyValueStore {
    fun getLong(key: String, defaultValue: Long): Long
    fun putLong(key: String, value: Long): Boolean
}
