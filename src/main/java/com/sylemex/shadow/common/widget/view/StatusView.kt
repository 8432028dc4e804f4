/*
 * A frame that inflates a status layout into itself and shows a message with either an error or a
 * success icon; the two setters differ only in the icon drawable.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.sylemex.shadow.ViewIds
import com.sylemex.shadowcloudgaming.R

class StatusView : FrameLayout {

    /**
     * Each constructor inflates the same layout attached to this frame, so the setters can find
     * the icon and message views however the view is created.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_status, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_status, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_status, this, true)
    }

    fun setError(message: String) {
        findViewById<ImageView>(ViewIds.view_status_icon).setImageResource(R.drawable.ic_error)
        findViewById<TextView>(ViewIds.view_status_message).text = message
    }

    fun setSuccess(message: String) {
        findViewById<ImageView>(ViewIds.view_status_icon).setImageResource(R.drawable.ic_success)
        findViewById<TextView>(ViewIds.view_status_message).text = message
    }
}
