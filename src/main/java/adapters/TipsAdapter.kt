/*
 * Shows a list of icon-and-label pairs: ListAdapter diffs each submitted list with
 * TipDiffCallback, creates a TipViewHolder per row and binds the pair at its position.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.IconTextBinding2
import model.IconLabelPair

/**
 * Rows of tips, each an icon and its text.
 */
class TipsAdapter : ListAdapter<IconLabelPair, TipsAdapter.TipViewHolder>(TipDiffCallback()) {

    /**
     * Passing false leaves attaching the row to RecyclerView, which adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TipViewHolder =
        TipViewHolder(IconTextBinding2.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TipViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class TipViewHolder(private val binding: IconTextBinding2) : RecyclerView.ViewHolder(binding.root) {
        fun bind(tip: IconLabelPair) {
            binding.iconView.setImageResource(tip.icon)
            binding.labelText.setText(tip.label)
        }
    }

    class TipDiffCallback : DiffUtil.ItemCallback<IconLabelPair>() {
        /**
         * Identity is whole-pair equality, so an edited pair counts as one item removed and
         * another inserted, never as a change.
         */
        override fun areItemsTheSame(oldItem: IconLabelPair, newItem: IconLabelPair) = oldItem == newItem

        override fun areContentsTheSame(oldItem: IconLabelPair, newItem: IconLabelPair) = oldItem == newItem
    }
}
