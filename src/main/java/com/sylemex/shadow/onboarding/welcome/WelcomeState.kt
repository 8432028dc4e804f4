/*
 * Each state the welcome screen can be in, with the intent or error the activity needs to act on
 * it.
 */
package com.sylemex.shadow.onboarding.welcome

import android.content.Intent

sealed class WelcomeState {
    object Idle : WelcomeState()
    object Loading : WelcomeState()
    data class WelcomeSuccess(val intent: Intent) : WelcomeState()
    data class WelcomeError(val error: Throwable) : WelcomeState()
    data class WelcomePendingLogin(val intent: Intent, val requestCode: Int) : WelcomeState()
}
