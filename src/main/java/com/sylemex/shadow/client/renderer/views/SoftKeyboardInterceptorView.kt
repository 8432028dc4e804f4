/*
 * Invisible focus target for summoning the on-screen keyboard. showSoftKeyboard focuses the view,
 * then toggles the keyboard 100 ms later on the main thread. The input connection it hands the
 * keyboard declares no text type and no fullscreen editor.
 */
package com.sylemex.shadow.client.renderer.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager

internal class SoftKeyboardInterceptorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr)
{
    private val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    init
    {
        isFocusableInTouchMode = true
    }

    private fun toggleSoftInput(view: SoftKeyboardInterceptorView)
    {
        // Toggles rather than shows, so calling it while the keyboard is already open closes it.
        inputMethodManager.toggleSoftInputFromWindow(view.windowToken, 0, 0)
    }

    fun showSoftKeyboard()
    {
        requestFocus()
        val view = this
        Handler(Looper.getMainLooper()).postDelayed({ toggleSoftInput(view) }, 100)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection?
    {
        outAttrs.actionLabel = null
        outAttrs.inputType = InputType.TYPE_NULL
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_NONE
        // Passing false selects the connection's dummy mode rather than a full text editor.
        return BaseInputConnection(this, false)
    }

    override fun onCheckIsTextEditor() = false
}
