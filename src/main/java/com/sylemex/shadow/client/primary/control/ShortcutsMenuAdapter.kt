/*
 * Feeds a RecyclerView with shortcut entries, inflating one item_shortcuts row per
 * ShortcutsElement and filling its label, icon and key image from that entry's resources. Tapping
 * a row's container passes the entry's id to whichever OnClickShortcut listener is set at that
 * moment, if any. The listener is attached with setListener and dropped with removeListener or
 * clear. Rows look the listener up when tapped, so swapping it also affects rows already on
 * screen.
 */
package com.sylemex.shadow.client.primary.control

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.sylemex.shadow.ViewIds
import com.sylemex.shadow.client.primary.ShadowPrimaryClientActivity
import com.sylemex.shadowcloudgaming.R

class ShortcutsMenuAdapter(private val shortcutsElements: List<ShortcutsElement>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val SHORTCUT_CLOSE_WINDOW = 0
        const val SHORTCUT_START_PANEL = 1
        const val SHORTCUT_SHOW_HIDE_DESKTOP = 2
        const val SHORTCUT_MULTITASKING = 3
        const val SHORTCUT_SCREENSHOT = 4
        const val SHORTCUT_ESC = 5
        const val SHORTCUT_TASK_MANAGER = 6
    }

    private var onClickShortcut: ShadowPrimaryClientActivity.OnClickShortcut? = null

    inner class ShortcutMenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(shortcutItem: ShortcutsElement) {
            // The label is filled only when the row's context is non-null, while the icon and key
            // image are set either way.
            itemView.context?.let { context ->
                itemView.findViewById<TextView>(ViewIds.shortcut_label).apply {
                    text = context.getString(shortcutItem.title)
                }
            }

            itemView.findViewById<ImageView>(ViewIds.shortcut_icon).apply {
                setImageResource(shortcutItem.icon)
            }

            itemView.findViewById<ImageView>(ViewIds.shortcut_keys).apply {
                setImageResource(shortcutItem.shortcutKeys)
            }

            itemView.findViewById<ConstraintLayout>(ViewIds.container_shortcut).setOnClickListener {
                // The field is read at tap time, so after removeListener a tap does nothing.
                onClickShortcut?.onClick(shortcutItem.id)
            }
        }
    }

    override fun getItemCount() = shortcutsElements.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of another type, or an empty list, leaves the row untouched.
        if (holder !is ShortcutMenuHolder || shortcutsElements.isEmpty()) {
            return
        }

        holder.bind(shortcutsElements[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the returned row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shortcuts, parent, false)
        return ShortcutMenuHolder(view)
    }

    fun setListener(onClick: ShadowPrimaryClientActivity.OnClickShortcut) {
        onClickShortcut = onClick
    }

    fun removeListener() {
        onClickShortcut = null
    }

    fun clear() {
        removeListener()
    }

}
