/*
 * Shows OverlayItems as rows in a RecyclerView and reports each tapped row's id to the listener.
 * Rows are bound in one of two ways: on TV through a compound item view that reflects the
 * collapsed and selected flags, and elsewhere through a separate icon and label. Submitted lists
 * are diffed first by id to match rows, then by full data-class equality to decide whether a
 * matched row must be rebound. The inflated layout may lack some views, so each binding access
 * uses a safe call and simply skips absent views.
 */
package menu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MenuItemBinding
import com.sylemex.shadow.core.utils.TvUtils

/**
 * Adapter for menu items in both mobile and TV UIs
 */
class MenuAdapter(private val listener: MenuListener) : ListAdapter<OverlayItem, MenuAdapter.MenuViewHolder>(
    MenuDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val binding = MenuItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MenuViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {

        return holder.bind(getItem(position))
    }



    inner class MenuViewHolder(private val binding: MenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(menuItem: OverlayItem) {
            // The title and icon are resource ids, resolved against the row's context each time
            // the row is bound.
            val icon = AppCompatResources.getDrawable(binding.root.context, menuItem.icon)
            val title = binding.root.context.getString(menuItem.title)

            if (TvUtils.isTv(binding.root.context)) {

                binding.compoundItem?.apply {
                    setCollapsed(menuItem.isCollapsed)
                    setImageDrawable(icon)
                    setText(title)
                    // Collapsed items are disabled, and selected items are shown through the
                    // activated state.
                    isEnabled = !menuItem.isCollapsed
                    isActivated = menuItem.isSelected

                    setOnClickListener {
                        listener.onItemClick(menuItem.id)
                    }

                }
            } else {
                binding.icon?.apply {
                    setImageDrawable(icon)

                }
                binding.label?.text = title

                // Off TV the whole row is clickable, while on TV the click is set on the compound
                // item.
                binding.root.setOnClickListener {
                    listener.onItemClick(menuItem.id)
                }
            }


        }
    }

    class MenuDiffCallback : DiffUtil.ItemCallback<OverlayItem>() {
        override fun areItemsTheSame(oldItem: OverlayItem, newItem: OverlayItem): Boolean {
            // Matching by id alone means an item whose title or flags change keeps its row and is
            // rebound in place.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: OverlayItem, newItem: OverlayItem): Boolean {
            // OverlayItem is a data class, so this compares all five fields. For example, toggling
            // isSelected alone causes a rebind.
            return oldItem == newItem
        }
    }
}
