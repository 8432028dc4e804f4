package app.analytics

import android.content.SharedPreferences

/**
 * Reads and writes long values in the given SharedPreferences.
 */
class PrefsLongStore(
    private val sharedPreferences: SharedPreferences
) : g0.b_2 {
    override fun a(key: String, defaultValue: Long): Long {
        return sharedPreferences.getLong(key, defaultValue)
    }

    override fun b(key: String, value: Long): Boolean {
        // commit() writes synchronously and returns whether the write succeeded.
        return sharedPreferences.edit().putLong(key, value).commit()
    }

}
