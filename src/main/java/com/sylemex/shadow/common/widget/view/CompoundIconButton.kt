/*
 * Shows a row made of a text view between optional start and end icons, all inflated from one
 * layout into this ConstraintLayout. The init block reads every styled attribute once, then
 * applies text styling, per-side icon sizes and the icon margin. An icon's drawable decides
 * whether that icon takes space: a null drawable makes the icon GONE. After construction, the
 * public setters swap icons, change the text or dim the text for the disabled state.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.R

/**
 * attrs has no default value, so code callers get only the two- and three-argument constructors
 * and must pass an AttributeSet, which may be null.
 */
class CompoundIconButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var allCaps = true
    private var text: String? = null
    private var textSize = 0f
    private var textWidth = 0
    private var startDrawable: Drawable? = null
    private var endDrawable: Drawable? = null
    private var letterSpacing = 0f

    private lateinit var textView: TextView

    /**
     * Fallback icon size, applied to either side whose own height or width attribute is not
     * positive.
     */
    private var defaultIconHeight = 0
    private var defaultIconWidth = 0
    private var startIconHeight = 0
    private var startIconWidth = 0
    private var endIconHeight = 0
    private var endIconWidth = 0

    private var iconMargin = 0

    private lateinit var startImageView: ImageView
    private lateinit var endImageView: ImageView

    /**
     * Must run before anything touches the lateinit views, which is why init calls it first.
     */
    private fun initViews() {
        View.inflate(context, R.layout.compound_icon_button, this)

        textView = findViewById(R.id.text)
        startImageView = findViewById(R.id.icon_start)
        endImageView = findViewById(R.id.icon_end)
    }

    init {
        initViews()

        val attributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CompoundIconButton,
                0, 0)

        try {
            text = attributes.getString(R.styleable.CompoundIconButton_text)
            textSize = attributes.getDimension(R.styleable.CompoundIconButton_textSize, 0f)
            // getLayoutDimension returns match_parent and wrap_content as negative constants. The
            // default 0 gives the text view a zero width, which a ConstraintLayout child treats as
            // match-constraint.
            textWidth = attributes.getLayoutDimension(R.styleable.CompoundIconButton_textWidth, 0)
            startDrawable = attributes.getDrawable(R.styleable.CompoundIconButton_startDrawable)
            endDrawable = attributes.getDrawable(R.styleable.CompoundIconButton_endDrawable)
            allCaps = attributes.getBoolean(R.styleable.CompoundIconButton_allCaps, true)
            letterSpacing = attributes.getFloat(R.styleable.CompoundIconButton_letterSpacing, 0f)
            // The fallback dimen is a float in pixels, truncated to Int by toInt.
            defaultIconHeight = attributes.getLayoutDimension(R.styleable.CompoundIconButton_iconHeight, attributes.resources.getDimension(R.dimen.default_icon_height).toInt())
            defaultIconWidth = attributes.getLayoutDimension(R.styleable.CompoundIconButton_iconWidth, attributes.resources.getDimension(R.dimen.default_icon_width).toInt())
            startIconHeight = attributes.getLayoutDimension(R.styleable.CompoundIconButton_startIconHeight, 0)
            startIconWidth = attributes.getLayoutDimension(R.styleable.CompoundIconButton_startIconWidth, 0)
            endIconHeight = attributes.getLayoutDimension(R.styleable.CompoundIconButton_endIconHeight, 0)
            endIconWidth = attributes.getLayoutDimension(R.styleable.CompoundIconButton_endIconWidth, 0)
            // getDimensionPixelSize rounds to whole pixels, and a missing attribute gives no
            // margin.
            iconMargin = attributes.getDimensionPixelSize(R.styleable.CompoundIconButton_iconMargin, 0)
        } finally {
            attributes.recycle()
        }

        textView.text = text
        // getDimension already returns pixels, so the PX unit keeps the value from being scaled a
        // second time. A missing textSize gives size 0.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.layoutParams.width = textWidth
        textView.isAllCaps = allCaps
        textView.letterSpacing = letterSpacing

        // Only a positive per-side value wins. A value of 0 (unset) or wrap_content (-2) falls
        // back to the default, so startIconHeight=-2 uses defaultIconHeight.
        startImageView.layoutParams.height = if (startIconHeight > 0) startIconHeight else defaultIconHeight
        startImageView.layoutParams.width = if (startIconWidth > 0) startIconWidth else defaultIconWidth

        (startImageView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // Only the side facing the text gets the margin: end for the start icon, start for the
            // end icon. The safe cast skips the margin when the params are not MarginLayoutParams.
            marginEnd = iconMargin
        }

        // A null startDrawable hides the start icon entirely, so the text can take its space.
        setStartImageDrawable(startDrawable)

        endImageView.layoutParams.height = if (endIconHeight > 0) endIconHeight else defaultIconHeight
        endImageView.layoutParams.width = if (endIconWidth > 0) endIconWidth else defaultIconWidth

        (endImageView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            marginStart = iconMargin
        }

        setEndImageDrawable(endDrawable)
    }

    /**
     * A null drawable hides the icon but leaves its previous image in place. Passing a drawable
     * again makes it visible.
     */
    fun setEndImageDrawable(drawable: Drawable?) {
        if (drawable != null) {
            endImageView.visibility = View.VISIBLE
            endImageView.setImageDrawable(drawable)
        } else {
            endImageView.visibility = View.GONE
        }
    }

    /**
     * A resource id of 0 means no icon and hides the view.
     */
    fun setEndImageResource(@DrawableRes drawableRes: Int) {
        if (drawableRes != 0) {
            endImageView.visibility = View.VISIBLE
            endImageView.setImageResource(drawableRes)
        } else {
            endImageView.visibility = View.GONE
        }
    }

    fun setStartImageDrawable(drawable: Drawable?) {
        if (drawable != null) {
            startImageView.visibility = View.VISIBLE
            startImageView.setImageDrawable(drawable)
        } else {
            startImageView.visibility = View.GONE
        }
    }

    fun setStartImageResource(@DrawableRes drawableRes: Int) {
        if (drawableRes != 0) {
            startImageView.visibility = View.VISIBLE
            startImageView.setImageResource(drawableRes)
        } else {
            startImageView.visibility = View.GONE
        }
    }

    /**
     * Only the text is dimmed, to 25% alpha, and the icons keep full alpha. isEnabled is then set
     * on the layout itself.
     */
    fun setState(enabled: Boolean) {
        if (enabled) {
            textView.alpha = 1f
        }
        else{
            textView.alpha = 0.25f
        }

        isEnabled = enabled
    }

    /**
     * Updates only the view; the text field read in init is left unchanged.
     */
    fun setText(text: String) {
        textView.text = text
    }
}
