/*
 * Lets an overlay view learn when focus leaves it: the helper builds a global focus-change
 * listener, stores it in the view's onGlobalFocusChangeListener and registers it on the binding
 * root's ViewTreeObserver, and the unbind call later removes that same stored listener.
 */
package com.sylemex.shadow.client.renderer.overlay.views

import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.viewbinding.ViewBinding

interface FocusTrackingView {
    val onLoseFocus: (() -> Unit)?
    var onGlobalFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener?

    abstract class BackingHelper {
        companion object {
            fun unbindFocusListener(view: FocusTrackingView, binding: ViewBinding) {
                // Removes whatever listener the field holds at this moment, so the field must
                // still hold the one bindFocusListener registered.
                binding.root.viewTreeObserver.removeOnGlobalFocusChangeListener(view.onGlobalFocusChangeListener)
            }

            fun bindFocusListener(view: FocusTrackingView, binding: ViewBinding) {
                // Notifies the view once neither its root nor any child of the root holds the focus
                view.onGlobalFocusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, _ ->
                    if (!binding.root.isFocused && (binding.root as ViewGroup).focusedChild == null) {
                        view.onLoseFocus?.invoke()
                    }
                }

                binding.root.viewTreeObserver.addOnGlobalFocusChangeListener(view.onGlobalFocusChangeListener)
            }
        }
    }
}
