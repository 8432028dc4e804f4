/*
 * Wraps one private SharedPreferences file, named after the package plus "_preferences", for typed
 * reads and writes. Each Int-keyed overload turns a string resource into the key name and hands
 * off to the String-keyed overload, so both forms reach the same entry. Writes go through edit()
 * and then apply(), and registered listeners watch this same file.
 */
package com.sylemex.shadow.core.utils.helper

import android.content.Context
import android.content.SharedPreferences

class PreferencesHelper(private val context: Context) {

    /**
     * For a package "a.b" the file is "a.b_preferences", shared with any other code that opens
     * that name in this app.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * keyId must be a string resource id; Context.getString throws Resources.NotFoundException for
     * an unknown id.
     */
    fun getBoolean(keyId: Int, defValue: Boolean): Boolean = getBoolean(context.getString(keyId), defValue)

    fun getFloat(keyId: Int, defValue: Float): Float = getFloat(context.getString(keyId), defValue)

    fun getInt(keyId: Int, defValue: Int): Int = getInt(context.getString(keyId), defValue)

    fun getLong(keyId: Int, defValue: Long): Long = getLong(context.getString(keyId), defValue)

    fun getString(keyId: Int, defValue: String): String = getString(context.getString(keyId), defValue)

    fun getStringSet(keyId: Int, defValue: Set<String>): Set<String> = getStringSet(context.getString(keyId), defValue)

    fun putBoolean(keyId: Int, value: Boolean) = putBoolean(context.getString(keyId), value)

    fun putFloat(keyId: Int, value: Float) = putFloat(context.getString(keyId), value)

    fun putInt(keyId: Int, value: Int) = putInt(context.getString(keyId), value)

    fun putLong(keyId: Int, value: Long) = putLong(context.getString(keyId), value)

    fun putString(keyId: Int, value: String) = putString(context.getString(keyId), value)

    fun putStringSet(keyId: Int, set: Set<String>?) = putStringSet(context.getString(keyId), set)

    /**
     * SharedPreferences keeps only a weak reference to listeners, so the caller must hold its own
     * reference or callbacks may stop.
     */
    fun registerOnPrefChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(listener)
    }

    fun remove(keyId: Int) = remove(context.getString(keyId))

    fun unregisterOnPrefChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return preferences.getFloat(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    fun getString(key: String, defValue: String): String {
        // A stored null string would come back as null, so the elvis falls back to defValue and
        // keeps the result non-null.
        return preferences.getString(key, defValue) ?: defValue
    }

    fun getStringSet(key: String, defValue: Set<String>): Set<String> {
        // The set returned from SharedPreferences must not be modified by callers.
        return preferences.getStringSet(key, defValue) ?: defValue
    }

    fun putBoolean(key: String, value: Boolean) {
        // apply() changes memory at once and writes to disk later, with no failure reported to the
        // caller.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun putFloat(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * A null set removes the key, the same as remove().
     */
    fun putStringSet(key: String, set: Set<String>?) {
        preferences.edit().putStringSet(key, set).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
