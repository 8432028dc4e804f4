/*
 * Builds a button from an inflated layout of icon, text and progress views, configured once from
 * styled attributes at construction. Attribute values are cached in fields and then applied to the
 * child views after inflation. Later focus changes reuse the cached elevation and text shadow
 * values, raising the button and lighting the text only while it is focused. Setters hide the icon
 * or text view when given nothing to show, and progress and text swap places while keeping their
 * layout space.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import res.R

/**
 * [FrameLayout] containing an [ImageView] and [TextView] with text scaling, elevation, colored shadow, and focus shadow effects
 */
class CompoundButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
{
    private val textView: TextView
    private val iconView: ImageView
    private val textLayout: View
    private val progressView: View

    /**
     * Shadows View's elevation property inside this class: reading elevation yields the configured
     * focus elevation, while setElevation changes the real one.
     */
    private var elevation: Float = 0f
    private var outlineShadowColor: Int = 0
    private var icon: Drawable? = null
    private var text: String? = null
    private var textSize: Float = 0f
    private var allCaps: Boolean = false
    private var textShadowRadius: Float = 0f
    private var textShadowColor: Int = 0
    private var letterSpacing: Float = 0f
    private var gravity: Int = 0

    init
    {
        context.theme.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0).apply {
            try {
                text = getString(R.styleable.CompoundButton_text)
                textSize = getDimension(R.styleable.CompoundButton_textSize, 0f)
                allCaps = getBoolean(R.styleable.CompoundButton_allCaps, false)
                letterSpacing = getFloat(R.styleable.CompoundButton_letterSpacing, 0f)
                // Defaults to centring the text layout when the attribute is absent.
                gravity = getInteger(R.styleable.CompoundButton_gravity, Gravity.CENTER)
                icon = getDrawable(R.styleable.CompoundButton_icon)
                elevation = getDimension(R.styleable.CompoundButton_elevation, 0f)
                outlineShadowColor = getColor(R.styleable.CompoundButton_outlineAmbientShadowColor, 0)
                textShadowRadius = getDimension(R.styleable.CompoundButton_textShadowRadius, 0f)
                textShadowColor = getColor(R.styleable.CompoundButton_textShadowColor, 0)
            } finally {
                // Recycled in finally so the typed array is returned even if a read throws.
                recycle()
            }
        }

        // The lookups below need the inflated children, so inflation comes first.
        View.inflate(context, R.layout.views_compound_button, this)

        textLayout = findViewById(R.id.button_compound_text_layout)
        textView = findViewById(R.id.button_compound_text)
        iconView = findViewById(R.id.button_compound_text_icon)
        progressView = findViewById(R.id.button_compound_progress)

        // Null or empty text and a null icon hide their views from the start.
        setText(text)
        setImageDrawable(icon)

        clipToPadding = false

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.isAllCaps = allCaps
        textView.letterSpacing = letterSpacing
        // The cast requires the text layout's params to be FrameLayout.LayoutParams; reassigning
        // them makes the new gravity take effect.
        textLayout.layoutParams = (textLayout.layoutParams as LayoutParams).also { it.gravity = gravity }

        // The ambient shadow color API exists only from Android P, and 0 means no color was given.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && outlineShadowColor != 0) {
            outlineAmbientShadowColor = outlineShadowColor
        }
    }

    /**
     * Hide the icon image view
     */
    fun hideIcon()
    {
        iconView.visibility = GONE
    }

    /**
     * Show the progress bar and hide the text layout
     */
    fun showProgress()
    {
        // INVISIBLE rather than GONE keeps the text layout's space, so the button does not resize
        // while loading.
        textLayout.visibility = INVISIBLE
        progressView.visibility = VISIBLE
    }

    /**
     * Show the text layout and hide the progress bar
     */
    fun showText()
    {
        textLayout.visibility = VISIBLE
        progressView.visibility = INVISIBLE
    }

    /**
     * Gets the text from the text view
     */
    @Suppress("unused")
    fun getText() = textView.text.toString()

    /**
     * Activates elevation effect and colored shadow when focus changes
      */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        if(elevation > 0f) {
            // Only done when an elevation was configured; for example, 4 dp gives 4 dp while
            // focused and 0 after focus leaves.
            setElevation(when {
                gainFocus -> this.elevation
                else -> 0f
            })
        }

        if(textShadowRadius > 0f && textShadowColor != 0) {
            // Zero offsets centre the shadow under the glyphs, so it spreads evenly by the
            // configured radius.
            textView.setShadowLayer(
                when {
                    gainFocus -> textShadowRadius
                    else -> 0f
                },
                0f,
                0f,
                textShadowColor
            )
        }
    }

    /**
     * Sets the icon drawable alpha
     */
    @Suppress("unused")
    fun setDrawableAlpha(alpha: Float)
    {
        iconView.alpha = alpha
    }

    /**
     * Sets whether the button is enabled, along with its text layout and text view
     */
    override fun setEnabled(enabled: Boolean)
    {
        super.setEnabled(enabled)
        textLayout.isEnabled = enabled
        textView.isEnabled = enabled
    }

    /**
     * Sets the icon image view drawable
     */
    fun setImageDrawable(drawable: Drawable?)
    {
        if(drawable == null) {
            iconView.visibility = GONE
        } else {
            iconView.visibility = VISIBLE
            iconView.setImageDrawable(drawable)
        }
    }

    /**
     * Sets the icon image view drawable
     */
    fun setImageResource(@DrawableRes resId: Int)
    {
        // ID_NULL (0) hides the icon instead of loading a resource.
        if(resId == Resources.ID_NULL) {
            iconView.visibility = GONE
        } else {
            iconView.visibility = VISIBLE
            iconView.setImageResource(resId)
        }
    }

    /**
     * Sets the text view text resource
     */
    fun setText(@StringRes resId: Int)
    {
        // Unlike the String overload, this leaves visibility unchanged, so a text view hidden by
        // empty text stays hidden.
        textView.setText(resId)
    }

    /**
     * Sets the text view text string
     */
    fun setText(text: String?)
    {
        if(text.isNullOrEmpty()) {
            textView.visibility = GONE
        } else {
            textView.visibility = VISIBLE
            textView.text = text
        }
    }
}
