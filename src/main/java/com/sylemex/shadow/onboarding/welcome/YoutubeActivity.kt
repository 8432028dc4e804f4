/*
 * Plays a YouTube video chosen by locale and closes when the user taps the layout. onCreate
 * inflates the layout, ties the player view to the activity lifecycle, and loads the video once
 * the player reports ready. The video ID comes from matching the default locale's language tag
 * against an ordered list of patterns. onDestroy releases the player before the activity is torn
 * down.
 */
package com.sylemex.shadow.onboarding.welcome

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.sylemex.shadow.common.utils.DeviceHelper
import com.sylemex.shadowcloudgaming.R
import java.util.Locale

class YoutubeActivity : AppCompatActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, YoutubeActivity::class.java))
        }

        /**
         * Patterns are tried in declaration order and must match the whole tag. For example,
         * "fr-CA" and "nl-BE" match, while a bare "fr" tag or "en-US" falls through to the
         * default.
         */
        private val localeVideoIds = mapOf(
            "^fr-.*".toRegex() to "p1OVRbrJjgA",
            "^de-.*".toRegex() to "4xLukwsVIMQ",
            "^en-GB$".toRegex() to "-EDO7HaLOeg",
            "^nl-.*".toRegex() to "-EDO7HaLOeg"
        )

    }

    /**
     * Looks the view up on every access, so it only works after setContentView.
     */
    private val youtube_player: YouTubePlayerView get() = findViewById(R.id.youtube_player)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_youtube_player)

        lifecycle.addObserver(youtube_player)
        youtube_player.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // The second argument is the start time in seconds.
                youTubePlayer.loadVideo(findVideoIdForLocale(), 0f)
            }
        })

        findViewById<View>(R.id.youtube_layout).setOnClickListener {
            // Passing zero for both animations closes the screen without a transition.
            overridePendingTransition(0, 0)
            finish()
        }

        // Phones are held in landscape, following the sensor; tablets keep the default
        // orientation.
        if (!DeviceHelper.isTablet(this)) {
            requestedOrientation = SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    override fun onDestroy() {
        youtube_player.release()
        super.onDestroy()
    }

    // Falls back to the default video when no locale pattern matches
    private fun findVideoIdForLocale(): String {
        return localeVideoIds.entries.firstOrNull { (locale, _) ->
            locale.matches(Locale.getDefault().toLanguageTag())
        }?.value ?: "gGPD_tjjMn0"
    }
}
