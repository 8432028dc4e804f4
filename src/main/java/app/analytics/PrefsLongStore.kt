/*
 * Implements the key-value store for long values on top of SharedPreferences, returning the
 * caller's default when a key is absent.
 */
package app.analytics

import android.content.SharedPreferences
import com.amplitude.id.utilities.KeyValueStore

class PrefsLongStore(
    private val sharedPreferences: SharedPreferences
) : KeyValueStore {
    override fun getLong(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    override fun putLong(key: String, value: Long): Boolean {
        // commit writes synchronously and returns whether the write succeeded, and putLong reports
        // that result.
        return sharedPreferences.edit().putLong(key, value).commit()
    }

}
