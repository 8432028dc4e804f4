/*
 * Checks that YoutubeActivity under a German locale loads its video once the player is ready, and
 * finishes on a tap. The test finds the WebView inside the player view and casts it to the
 * library's bridge callbacks. It then calls each listener's onReady with a proxy YouTubePlayer
 * that records the arguments of loadVideo.
 */
package com.sylemex.shadow.onboarding.welcome

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.sylemex.shadow.R
import com.sylemex.shadow.home.context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class YoutubeActivityTest {

    @After
    fun stop() = stopKoin()

    /** The player's web page, found in the player view. */
    private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).webView() } }

    @Test
    @Config(qualifiers = "de-rDE")
    fun theVideoOfTheDevicesLanguageLoadsWhenThePlayerIsReadyAndATapClosesTheScreen() {
        val activity = Robolectric.buildActivity(YoutubeActivity::class.java, Intent(context, YoutubeActivity::class.java)).setup().get()
        val page = activity.findViewById<View>(R.id.youtube_player).webView() as YouTubePlayerBridge.YouTubePlayerBridgeCallbacks

        // the page says it is ready: the library's bridge calls each listener's onReady with the player
        val loaded = mutableListOf<Any>()
        // The proxy implements every YouTubePlayer method. Only loadVideo records its arguments,
        // and the false returned is ignored by void methods.
        val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(YouTubePlayer::class.java)) { _, method, args ->
            if (method.name == "loadVideo") loaded.addAll(args)
            false
        } as YouTubePlayer
        page.listeners.forEach { it.onReady(player) }
        // loadVideo got the video id and a start second of 0f.
        assertEquals(listOf("4xLukwsVIMQ", 0f), loaded)

        // A tap anywhere on the layout should finish the activity.
        activity.findViewById<View>(R.id.youtube_layout).performClick()
        assertTrue(activity.isFinishing)
    }
}
