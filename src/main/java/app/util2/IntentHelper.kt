/*
 * Starts external activities for sharing text, opening the app's store listing and viewing URLs.
 * Before each start it asks the PackageManager whether any activity can handle the intent. When
 * none can, it shows a short toast built from the error_unknown string with context filled in, so
 * a missing handler never reaches startActivity. Home navigation is delegated to
 * HomeActivity.start.
 */
package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.sylemex.shadow.home.HomeActivity
import res.R

object IntentHelper {
    fun shareText(context: Context, content: String) {
        // Builds a plain-text ACTION_SEND intent and wraps it in a chooser with no title. The
        // chooser intent is what gets resolved and started.
        Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, content)
            type = "text/plain"
        }.let { intent ->
            Intent.createChooser(intent, null).also { chooserIntent ->
                if (chooserIntent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(chooserIntent)
                } else {
                    // The toast names the failed action by formatting the action_share label into
                    // error_unknown.
                    Toast.makeText(
                        context,
                        context.getString(
                            R.string.error_unknown,
                            context.getString(R.string.action_share)
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    fun openPlayStoreListing(context: Context) {
        val packageName = context.packageName
        val marketLink = "market://details?id=$packageName"

        Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)).also { marketIntent ->
            if (marketIntent.resolveActivity(context.packageManager) != null) {
                // FLAG_ACTIVITY_NEW_TASK lets the launch work when the context is not an Activity.
                marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(marketIntent)
                return
            }
        }

        // Fall back to the web listing when no store app can handle the market link
        val webLink = "https://play.google.com/store/apps/details?id=$packageName"
        Intent(Intent.ACTION_VIEW, Uri.parse(webLink)).also { webIntent ->
            if (webIntent.resolveActivity(context.packageManager) != null) {
                webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(webIntent)
                return
            }
        }

        // Reached only when neither the market nor the web intent resolved.
        Toast.makeText(
            context,
            context.getString(R.string.error_unknown, context.getString(R.string.settings_about_rate)),
            Toast.LENGTH_SHORT
        ).show()
    }

    fun openUrl(context: Context, url: String) {
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).also { intent ->
            if (intent.resolveActivity(context.packageManager) != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                // Here the toast shows the URL itself in place of an action label.
                Toast.makeText(
                    context,
                    context.getString(R.string.error_unknown, url),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun openHome(context: Context) {
        HomeActivity.start(context)
    }

}
