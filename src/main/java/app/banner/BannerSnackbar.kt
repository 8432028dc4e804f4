/*
 * Shows a bottom banner inside a host view's layout, using the Material transient-bar machinery
 * for showing, timing and dismissal. make finds a parent group, inflates the layout, and clears
 * the bar's default background and padding. The setters then fill the inflated views and return
 * the same instance for chaining, except setLink, which returns nothing.
 */
package app.banner

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.util.LinkifyCompat
import app.ui.binding.ImageTextBinding
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import java.util.regex.Pattern

internal class BannerSnackbar private constructor(
    parent: ViewGroup,
    private val binding: ImageTextBinding,
    callback: ContentViewCallback
) : BaseTransientBottomBar<BannerSnackbar>(parent, binding.root, callback) {

    companion object {
        /**
         * Passed to the base class so the content views get no enter or exit animation of their
         * own.
         */
        private val noOpCallback = object : ContentViewCallback {
            override fun animateContentIn(delay: Int, duration: Int) {}
            override fun animateContentOut(delay: Int, duration: Int) {}
        }

        /**
         * Throws IllegalArgumentException when no view at or above view is a CoordinatorLayout or
         * FrameLayout; duration goes straight to setDuration.
         */
        fun make(view: View, duration: Int): BannerSnackbar {
            val parent =
                findParentGroup(view) ?: throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")

            // Inflated with attachToParent false because the base class adds the view to parent
            // itself when shown.
            val binding = ImageTextBinding.inflate(LayoutInflater.from(view.context), parent, false)

            return BannerSnackbar(parent, binding, noOpCallback).apply {
                this.view.setBackgroundColor(ResourcesCompat.getColor(view.resources, android.R.color.transparent, null))
                this.view.setPadding(0, 0, 0, 0)
                setDuration(duration)
            }
        }

        // Walks up the hierarchy to a CoordinatorLayout or the content frame; otherwise the last FrameLayout passed
        private fun findParentGroup(view: View?): ViewGroup? {
            var parent: View? = view
            var fallbackParent: ViewGroup? = null

            while (true) {
                if (parent is CoordinatorLayout) {
                    return parent
                } else if (parent is FrameLayout) {
                    if (parent.id == android.R.id.content) {
                        return parent
                    } else {
                        // Overwritten on each FrameLayout passed, so the outermost one wins if
                        // neither stop condition is met.
                        fallbackParent = parent
                    }
                }
                parent = parent?.parent as? View
                if (parent == null) return fallbackParent
            }
        }
    }

    private val bannerIcon: ImageView by lazy(LazyThreadSafetyMode.NONE) { binding.rightIcon }

    /**
     * The image goes on rightIcon, while the dismiss listener is attached to leftIcon.
     */
    fun setIcon(iconResId: Int): BannerSnackbar = apply {
        bannerIcon.setImageResource(iconResId)
        binding.leftIcon.setOnClickListener { dismiss() }
    }

    /**
     * Every match of pattern in the current primary text becomes a link to the same link string,
     * because the transform ignores the match. The spans attach to the text present now, so a
     * later setMessage replaces that text and drops them.
     */
    fun setLink(pattern: String, link: String) {
        binding.primaryText.apply {
            this.linksClickable = true
            this.movementMethod = LinkMovementMethod.getInstance()

            LinkifyCompat.addLinks(
                this,
                Pattern.compile(pattern),
                null,
                null,
                { match, url -> link }
            )
        }
    }

    /**
     * A null argument hides its view with GONE; an empty string still shows the view, blank.
     */
    fun setMessage(title: String?, price: String?): BannerSnackbar = apply {
        title?.let {
            binding.secondaryText.apply {
                text = it
                visibility = View.VISIBLE
            }
        } ?: run {
            binding.secondaryText.visibility = View.GONE
        }

        price?.let {
            binding.primaryText.apply {
                text = it
                visibility = View.VISIBLE
            }
        } ?: run {
            binding.primaryText.visibility = View.GONE
        }
    }

    fun setMessageWithCode(title: String?, price: String?, code: String?): BannerSnackbar = apply {
        title?.let {
            binding.secondaryText.apply {
                text = it
                visibility = View.VISIBLE
            }
        } ?: run {
            binding.secondaryText.visibility = View.GONE
        }

        price?.let {
            // For example, price "9.99" and code "ABC" give "9.99 (Code ABC)"; a null code leaves
            // "9.99", and a null price hides the line whatever the code is.
            val finalText = code?.let { "$price (Code $it)" } ?: it
            binding.primaryText.apply {
                text = finalText
                visibility = View.VISIBLE
            }
        } ?: run {
            binding.primaryText.visibility = View.GONE
        }
    }
}
