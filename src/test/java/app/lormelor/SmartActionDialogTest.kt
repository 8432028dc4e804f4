/*
 * Shows SmartActionDialog for PAYMENT_EXPIRED on a host activity set up as a television and checks
 * its panel and its listener. The television qualifier configures resources, and the UiModeManager
 * shadow reports TV mode at runtime; both are set before the dialog is shown. After the main
 * looper idles, the included action panel is bound from the dialog's view and read.
 */
package app.lormelor

import android.app.UiModeManager
import android.content.res.Configuration
import android.os.Looper.getMainLooper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import app.ui.binding.ActionPanelBinding
import com.sylemex.shadow.R
import lormelor.SmartAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SmartActionDialogTest {

    @Test
    @Config(qualifiers = "television")
    fun onATvTheSmartActionShowsTheQrCodeOfItsAddressAndItsButtonReachesTheListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        shadowOf(activity.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // Collects every action the listener receives, so a missing or repeated call fails the
        // last check.
        val chosen = mutableListOf<SmartAction>()
        val dialog = SmartActionDialog.newInstance(SmartAction.PAYMENT_EXPIRED)
        dialog.setActionListener(object : SmartActionDialog.ActionListener {
            override fun onActionSelected(action: SmartAction) { chosen += action }
        })
        dialog.show(activity.supportFragmentManager, "smart_action")
        shadowOf(getMainLooper()).idle()

        // Binds the panel found under R.id.included inside the dialog's layout.
        val panel = ActionPanelBinding.bind(dialog.requireView().findViewById<View>(R.id.included))
        assertEquals(activity.getString(R.string.lormelor_payment_expired_title), panel.titleText.text.toString())
        assertTrue(panel.detailLayout.isVisible)
        // A drawable in detailImage shows the QR image was set, and the text beside it carries the
        // payment address.
        assertNotNull(panel.detailImage.drawable)
        assertTrue(panel.detailText.text.contains(activity.getString(R.string.url_payment)))
        // a TV opens no browser: its button only closes
        assertEquals(activity.getString(R.string.button_close), panel.actionButton.text.toString())
        panel.actionButton.performClick()
        // Despite the close label, the click still reports the dialog's action to the listener,
        // exactly once.
        assertEquals(listOf(SmartAction.PAYMENT_EXPIRED), chosen)
    }
}
