/*
 * A RecyclerView whose directional focus search can be switched off through activateFocus.
 */
package com.sylemex.shadow.common.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FocusAwareRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Has no methods.
     */
    interface OnChildFocusChangeListener

    // The listener is not stored; the getter always returns null
    var onChildFocusChangeListener: OnChildFocusChangeListener?
        get() = null
        set(value) {}

    /**
     * When false, focusSearch returns null, so no next view is found in any direction from inside
     * this list.
     */
    var activateFocus = true

    override fun focusSearch(focused: View, direction: Int): View? = if (activateFocus) {
        super.focusSearch(focused, direction)
    }
    else{
        null
    }

    /**
     * Only delegates to RecyclerView.
     */
    override fun requestChildFocus(child: View, focused: View) {
        super.requestChildFocus(child, focused)
    }
}
