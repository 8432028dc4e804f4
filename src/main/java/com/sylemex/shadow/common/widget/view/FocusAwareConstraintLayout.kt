/*
 * A ConstraintLayout that reports each focus change among its descendants to an optional listener
 * after the normal focus handling.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class FocusAwareConstraintLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attributeSet, defStyle) {

    fun interface OnChildFocusChangeListener {
        // View currentView, View focused
        fun onChildFocusChanged(currentView: View, focused: View)
    }

    var onChildFocusChangeListener: OnChildFocusChangeListener? = null

    /**
     * child is the direct child that contains the new focus, and focused may sit deeper inside it.
     * The listener runs only after super has finished.
     */
    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
        onChildFocusChangeListener?.onChildFocusChanged(child, focused)
    }

}
