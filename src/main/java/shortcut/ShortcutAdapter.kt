/*
 * Shows ShortcutItem rows in a RecyclerView through ListAdapter, which diffs each new list with
 * ShortcutDiffCallback so only changed rows rebind. Each row inflates ImageTextLayoutBinding, and
 * a tap on its container hands the item's id to the listener.
 */
package shortcut

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ImageTextLayoutBinding

class ShortcutAdapter(private val listener: ShortcutListener) :
        ListAdapter<ShortcutItem, ShortcutAdapter.ShortcutViewHolder>(ShortcutDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutViewHolder {
        val binding = ImageTextLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ShortcutViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class ShortcutViewHolder(private val binding: ImageTextLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(shortcutItem: ShortcutItem) {
            // title is a string resource id and is resolved here. icon and shortcutKeys are
            // drawable ids and are set directly.
            binding.label.text = binding.root.resources.getString(shortcutItem.title)
            binding.icon.setImageResource(shortcutItem.icon)
            binding.secondaryIcon.setImageResource(shortcutItem.shortcutKeys)
            binding.container.setOnClickListener { listener.onShortcutSelected(shortcutItem.id) }
        }
    }

    class ShortcutDiffCallback : DiffUtil.ItemCallback<ShortcutItem>() {
        override fun areItemsTheSame(oldItem: ShortcutItem, newItem: ShortcutItem): Boolean {
            // Rows are matched by id. Data-class equality then compares all four fields, so a
            // changed title or drawable rebinds the row.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ShortcutItem, newItem: ShortcutItem): Boolean {
            return oldItem == newItem
        }
    }
}
