/*
 * Shows a full-screen two-column grid of seven keyboard shortcuts. Tapping one sends its
 * ShortcutId through RemoteControlViewModel and closes the dialog. A fixed list of ids is mapped
 * to ShortcutItem values and handed to a private ListAdapter. Its view holders bind the title,
 * icon and key image, and forward clicks to the listener built in onCreateView. The view model
 * comes from sharedViewModel, so it is the instance scoped to the host activity rather than one
 * owned by this dialog.
 */
package com.sylemex.shadow.client.companion

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.remote.input.BaseRemoteDialogFragment
import app.remote.input.RemoteControlViewModel
import app.ui.binding.ImageAppTextLayoutBinding
import app.ui.binding.ScrollListBinding
import app.util2.GridSpacingItemDecoration
import com.sylemex.shadow.core.api.service.analytics.Analytics
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import shortcut.ShortcutId
import shortcut.ShortcutItem
import shortcut.ShortcutListener
import shortcut.toShortcutItem

class ShortcutsDialog : BaseRemoteDialogFragment() {

    private lateinit var binding: ScrollListBinding
    /**
     * Assigned in onCreateView before it is attached to the recycler view; reading it earlier
     * throws.
     */
    private lateinit var shortcutsAdapter: ShortcutsAdapter
    private val viewModel: RemoteControlViewModel by sharedViewModel()
    private val analytics: Analytics by inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        analytics.logScreen(Analytics.ScreenTag.REMOTE_CONTROL_SHORTCUTS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setFullScreenDialog()
        binding = ScrollListBinding.inflate(inflater, container, false)

        binding.imageView.setOnClickListener {
            dismissAllowingStateLoss()
        }

        shortcutsAdapter = ShortcutsAdapter(
            object : ShortcutListener {
                override fun onShortcutSelected(id: ShortcutId) {
                    // The key is sent first and the dialog then closes, so one tap gives exactly
                    // one sendKey call.
                    viewModel.sendKey(id)
                    dismissAllowingStateLoss()
                }
            }
        ).apply {
            // List order is display order. In the two-column grid, CLOSE_WINDOW and START_PANEL
            // fill the first row, and TASK_MANAGER sits alone in the fourth row.
            submitList(
                listOf(
                    ShortcutId.SHORTCUT_CLOSE_WINDOW,
                    ShortcutId.SHORTCUT_START_PANEL,
                    ShortcutId.SHORTCUT_SHOW_HIDE_DESKTOP,
                    ShortcutId.SHORTCUT_MULTITASKING,
                    ShortcutId.SHORTCUT_SCREENSHOT,
                    ShortcutId.SHORTCUT_ESC,
                    ShortcutId.SHORTCUT_TASK_MANAGER,
                ).map { it.toShortcutItem() }
            )
        }

        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(requireContext(), 2, GridLayoutManager.VERTICAL, false)
            // The first argument is kept equal to the layout manager's span count of 2.
            addItemDecoration(GridSpacingItemDecoration(2, 64, true))
            adapter = shortcutsAdapter
        }
        return binding.root
    }

    /**
     * ListAdapter compares each submitted list with the previous one using the callback below. Row
     * clicks go to the listener passed in.
     */
    private class ShortcutsAdapter(
        private val listener: ShortcutListener
    ) : ListAdapter<ShortcutItem, ShortcutsAdapter.ShortcutViewHolder>(ShortcutItemDiffCallback()) {

        override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutViewHolder {
            return ShortcutViewHolder(ImageAppTextLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        private class ShortcutItemDiffCallback : DiffUtil.ItemCallback<ShortcutItem>() {
            override fun areItemsTheSame(oldItem: ShortcutItem, newItem: ShortcutItem): Boolean {
                // Identity is the shortcut id, so two items with the same id count as the same row
                // even if their titles or icons differ. areContentsTheSame then decides whether
                // that row is rebound.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ShortcutItem, newItem: ShortcutItem): Boolean {
                // Compares whole items through ShortcutItem's equals.
                return oldItem == newItem
            }
        }

        inner class ShortcutViewHolder(private val binding: ImageAppTextLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(shortcutItem: ShortcutItem) {
                binding.label.text = binding.root.resources.getString(shortcutItem.title)
                binding.icon.setImageResource(shortcutItem.icon)
                binding.secondaryIcon.setImageResource(shortcutItem.shortcutKeys)
                // Each bind sets a new listener that replaces the one from the row's previous
                // item, so a recycled view always reports the id it currently shows.
                binding.container.setOnClickListener {
                    listener.onShortcutSelected(shortcutItem.id)
                }
            }
        }
    }

    companion object {
        fun newInstance(): ShortcutsDialog {
            return ShortcutsDialog()
        }
    }
}
