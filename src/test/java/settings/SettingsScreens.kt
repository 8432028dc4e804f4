package settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.sylemex.shadow.settings.SettingsActivity
import org.koin.core.Koin
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.server.AccountStandIn
import standin.server.DirectoryStandIn
import standin.server.GapStandIn
import standin.server.IssuedTokens
import testing.idleUntil

/** The app's own Koin graph, as ShadowApplication started it, over the stand-in servers. */
fun appGraph(): Koin {
    IssuedTokens.start()
    DirectoryStandIn.start()
    AccountStandIn.start()
    GapStandIn.start()
    return GlobalContext.get()
}

/** The row of this list that shows [text], once the list shows it. */
fun RecyclerView.row(text: String): View {
    idleUntil { shows(text) }
    return children.first { it.shows(text) }
}

fun View.shows(text: String): Boolean =
    this is TextView && this.text.toString() == text || this is ViewGroup && children.any { it.shows(text) }

/** The activity the screen started last, as Robolectric would start it. */
inline fun <reified T : Activity> Activity.started(): Intent =
    shadowOf(this).nextStartedActivity.also { check(it.component?.className == T::class.java.name) { "started $it" } }

/** The last activity the screen started, for a result or not. */
fun Activity.startedForResult(): Intent = shadowOf(this).nextStartedActivityForResult.intent

/** Opens the settings root and, from it, the section shown as [title]. */
fun openSection(title: String): Activity {
    val root = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    root.findViewById<View>(android.R.id.content).click(title)
    return open(shadowOf(root).nextStartedActivity)
}

/** Starts the activity [intent] names, as the system would. */
@Suppress("UNCHECKED_CAST")
fun open(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

/** Clicks the view under this one that shows [text] and answers clicks, once it is shown. */
fun View.click(text: String) {
    idleUntil { shows(text) }
    var view = find(text)
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

fun View.find(text: String): View =
    (this as? ViewGroup)?.children?.firstOrNull { it.shows(text) }?.find(text) ?: this.takeIf { it.shows(text) } ?: error("nothing shows $text")

/** Asserts [condition], once the main looper has had up to ten seconds to bring it about. */
fun eventually(condition: () -> Boolean) {
    idleUntil(condition)
    assertTrue(condition())
}

/** Answers yes to the dialog the screen asks, once it shows one. */
fun confirm() {
    idleUntil { ShadowAlertDialog.getLatestDialog() != null }
    (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
