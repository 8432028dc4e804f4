/*
 * Writes two typed preferences and checks that the change stream reports their keys in order. It
 * then reads them back through a new PreferencesService and directly from the default shared
 * preferences file. Finally it clears them, so a later instance sees the default again.
 */
package com.sylemex.shadow.core

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sylemex.shadow.core.api.service.preferences.PreferencesService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun typedValuesAreStoredUnderThePinnedKeysAndReported() {
        val preferences = PreferencesService(context)
        // Subscribed before writing, so both changes are caught.
        val changes = preferences.preferenceChange.test()

        preferences.displayScaling = 1.5f
        preferences.microphoneEnabled = true

        changes.assertValues(PreferencesService.Keys.DISPLAY_SCALING, PreferencesService.Keys.MICROPHONE_ENABLED)
        // A fresh service reads the values back from storage, under the key strings of core.R.
        val reread = PreferencesService(context)
        assertEquals(1.5f, reread.displayScaling)
        assertEquals(true, reread.microphoneEnabled)
        // packageName plus _preferences is the default SharedPreferences file name, which lets the
        // stored value be read without the service.
        val stored = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        assertEquals(1.5f, stored.getFloat(context.getString(R.string.pref_key_display_scaling), 0f))

        reread.clear()
        // A third instance after clear reads DEFAULT_SCALING, so clear removed the stored 1.5.
        assertEquals(PreferencesService.DEFAULT_SCALING, PreferencesService(context).displayScaling)
    }
}
