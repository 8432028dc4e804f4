/*
 * Gives subclasses one helper that keeps the screen lit and hides both system bars; nothing runs
 * unless a subclass calls it.
 */
package app.renderer

import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

/**
 * A streaming screen: full screen, immersive and kept on while it shows.
 */
abstract class RendererBaseActivity : AppCompatActivity() {

    protected fun setupWindowFlags() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Sticky immersive lets a swipe reveal the bars briefly, then hides them again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
