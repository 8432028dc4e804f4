/*
 * Shows a settings screen as a RecyclerView list of SettingItem values, with one view holder class
 * for each kind of item. getItemViewType turns each item's type into its enum ordinal.
 * onCreateViewHolder turns that ordinal back into an ItemType, then inflates the matching layout
 * and holder. onBindViewHolder passes control to bind, which casts the item at that position to
 * the type its holder expects. User input is handed straight to the item's action callback and is
 * not written into the item, so a view shows a new state only when it is bound again.
 */
package list

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.EditTextFrameBinding
import app.util.requestFocusWithKeyboard
import com.sylemex.shadow.common.widget.view.CompoundIconButton
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.settings.view.SettingsNodeActivity
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import ui.item.ActionType
import ui.item.SettingItem
import ui.item.SettingItem.ActionItem
import ui.item.SettingItem.CenteredLabelItem
import ui.item.SettingItem.CheckBoxItem
import ui.item.SettingItem.ItemType
import ui.item.SettingItem.NavigationItem
import ui.item.SettingItem.RadioButtonItem
import ui.item.SettingItem.SectionItem
import ui.item.SettingItem.SliderItem
import ui.item.SettingItem.TextInputItem
import ui.item.SettingItem.TextItem
import ui.item.SettingItem.WarningItem
import res.R

/**
 * Only GroupViewHolder receives the analytics instance, which it uses to log an event before it
 * opens a sub-screen; ListItemDiffCallback compares successive submitted lists.
 */
class SettingsItemAdapter(private val analytics: Analytics) : ListAdapter<SettingItem, SettingsItemAdapter.BaseViewHolder>(ListItemDiffCallback()) {
    /**
     * Sealed, so every holder type is nested in this class and bind can pick one with plain is
     * checks.
     */
    sealed class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class SectionViewHolder(view: View) : BaseViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.settings_item_section_title)
        private val description = view.findViewById<TextView>(R.id.settings_item_section_description)

        fun bind(item: SectionItem) {
            // An empty title is hidden rather than left blank, so it takes no row space. The
            // description text is never set here, so it comes from the layout and is shown only
            // for experimental sections.
            title.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE
            title.text = item.title
            description.visibility = if (item.isExperimental) View.VISIBLE else View.GONE
        }
    }

    private class ActionViewHolder(view: View) : BaseViewHolder(view) {
        private val title = view.findViewById<CompoundIconButton>(R.id.settings_item_action_title)

        private fun onItemClick(item: ActionItem, view: View) {
            item.action()
        }

        fun bind(item: ActionItem) {
            title.setText(item.title)
            // REGULAR passes 0 instead of a drawable id, and every other action type maps to
            // exactly one icon.
            title.setStartImageResource(when (item.actionType) {
                ActionType.REGULAR -> 0
                ActionType.RESTART_SHADOW -> R.drawable.ic_restart
                ActionType.DISPLAY_SAFE_MODE -> R.drawable.ic_enable_safe_mode
                ActionType.SEND_LOGS -> R.drawable.ic_email
            })
            // The listener is set again on every bind, so a recycled holder calls the action of
            // the item it now shows, not one it showed before.
            title.setOnClickListener { onItemClick(item, it) }
        }
    }

    private class CheckBoxViewHolder(view: View) : BaseViewHolder(view) {
        private val root = view
        /**
         * Both alpha levels are read from dimen resources once for each holder, not on every bind.
         */
        private val disabledAlpha = ResourcesCompat.getFloat(view.context.resources, R.dimen.disabled_alpha)
        private val enabledAlpha = ResourcesCompat.getFloat(view.context.resources, R.dimen.enabled_alpha)
        private val title = view.findViewById<TextView>(R.id.settings_item_checkbox_title)
        private val description = view.findViewById<TextView>(R.id.settings_item_checkbox_description)
        private val checkBox = view.findViewById<SwitchCompat>(R.id.settings_item_checkbox)

        private fun onItemClick(item: CheckBoxItem, holder: CheckBoxViewHolder, view: View) {
            // Sends the inverse of what the switch shows, for example action(false) when it shows
            // on. The switch is not toggled here, so it flips only after the list is rebound with
            // the new checked value.
            item.action(!holder.checkBox.isChecked)
        }

        fun bind(item: CheckBoxItem) {
            title.text = item.title
            title.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE
            description.text = item.description
            description.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
            checkBox.isChecked = item.checked
            // A disabled root does not fire its click listener, so a disabled item cannot change.
            // The lowered alpha on all three child views shows that state.
            root.isEnabled = item.isEnabled
            title.alpha = if (item.isEnabled) enabledAlpha else disabledAlpha
            description.alpha = if (item.isEnabled) enabledAlpha else disabledAlpha
            checkBox.alpha = if (item.isEnabled) enabledAlpha else disabledAlpha
            root.setOnClickListener { onItemClick(item, this, it) }
        }
    }

    private class RadioButtonViewHolder(view: View) : BaseViewHolder(view) {
        private val root = view
        private val title = view.findViewById<TextView>(R.id.settings_item_radiobutton_title)
        private val description = view.findViewById<TextView>(R.id.settings_item_radiobutton_description)
        private val radioButton = view.findViewById<RadioButton>(R.id.settings_item_radiobutton)

        private fun onItemClick(item: RadioButtonItem, view: View) {
            item.action()
        }

        fun bind(item: RadioButtonItem) {
            title.text = item.title
            description.text = item.description
            // The checked state comes only from the item. A click calls action with no argument,
            // so the item decides what selecting it means.
            radioButton.isChecked = item.checked
            root.setOnClickListener { onItemClick(item, it) }
        }
    }

    private class TextInputViewHolder(view: View) : BaseViewHolder(view) {
        private val root = view
        private val title = view.findViewById<TextView>(R.id.settings_item_text_title)
        private val description = view.findViewById<TextView>(R.id.settings_item_text_description)
        private val valueButton = view.findViewById<CompoundIconButton>(R.id.settings_item_text_value)

        private fun onItemClick(holder: TextInputViewHolder, item: TextInputItem, view: View) {
            // A new dialog is built on each click and prefilled with the item's current value. The
            // negative button has no listener and only closes the dialog.
            val dialog = AlertDialog.Builder(holder.root.context)
            val dialogView = EditTextFrameBinding.inflate(LayoutInflater.from(holder.root.context))
            dialogView.input.setText(item.value)

            dialog.setTitle(item.title)
            if (item.description.isNotEmpty()) dialog.setMessage(item.description)
            dialog.setView(dialogView.root)
            // The text is read when OK is pressed, so the action gets whatever was typed, which
            // can be an empty string.
            dialog.setPositiveButton(R.string.ok) { _dialog, _id -> onDialogConfirm(item, dialogView, _dialog, _id) }
            dialog.setNegativeButton(R.string.cancel, null)
            dialogView.input.requestFocusWithKeyboard()

            dialog.show()
        }

        private fun onDialogConfirm(item: TextInputItem, dialogView: EditTextFrameBinding, _dialog: DialogInterface, _id: Int) {
            item.action(dialogView.input.text.toString())
        }

        fun bind(item: TextInputItem) {
            title.text = item.title
            title.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE
            description.text = item.description
            description.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
            // Only the value button, not the whole row, opens the editing dialog, and the button
            // shows the last value bound.
            valueButton.setText(item.value)
            valueButton.setOnClickListener { onItemClick(this, item, it) }
        }
    }

    private class TextViewHolder(view: View) : BaseViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.settings_item_text_title)
        private val description = view.findViewById<TextView>(R.id.settings_item_text_description)
        private val valueButton = view.findViewById<CompoundIconButton>(R.id.settings_item_text_value)

        fun bind(item: TextItem) {
            throw NullPointerException()
        }
    }

    private class GroupViewHolder(view: View, private val analytics: Analytics) : BaseViewHolder(view) {
        private val root = view
        private val disabledAlpha = ResourcesCompat.getFloat(view.context.resources, R.dimen.disabled_alpha)
        private val enabledAlpha = ResourcesCompat.getFloat(view.context.resources, R.dimen.enabled_alpha)
        private val title = view.findViewById<TextView>(R.id.settings_item_group_title)
        private val description = view.findViewById<TextView>(R.id.settings_item_group_description)
        private val valueButton = view.findViewById<CompoundIconButton>(R.id.settings_item_group_value)

        private fun onItemClick(holder: GroupViewHolder, item: NavigationItem, view: View) {
            // The event is logged before the screen starts. The item's settingsScreen chooses
            // which node screen opens.
            holder.analytics.log(item.analyticsAction)
            SettingsNodeActivity.start(holder.root.context, item.settingsScreen)
        }


        fun bind(item: NavigationItem) {
            title.text = item.title
            title.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE
            description.text = item.description
            description.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
            valueButton.setText(item.value)
            // Only the value button is disabled, and a disabled button's click listener does not
            // fire. The title and description are only dimmed.
            valueButton.isEnabled = item.isEnabled
            title.alpha = if (item.isEnabled) enabledAlpha else disabledAlpha
            description.alpha = if (item.isEnabled) enabledAlpha else disabledAlpha
            valueButton.alpha = if (item.isEnabled) enabledAlpha else disabledAlpha
            valueButton.setOnClickListener { onItemClick(this, item, it) }
        }
    }

    private class WarningViewHolder(view: View) : BaseViewHolder(view) {
        private val root = view
        /**
         * In the warning layout, the title goes into the view with id settings_item_text_value.
         */
        private val title = view.findViewById<TextView>(R.id.settings_item_text_value)

        fun bind(item: WarningItem) {
            title.text = item.title
        }
    }

    class SliderViewHolder(view: View) : BaseViewHolder(view) {
        private val root = view
        private val title = view.findViewById<TextView>(R.id.settings_item_slider_title)
        private val description = view.findViewById<TextView>(R.id.settings_item_slider_description)
        private val value = view.findViewById<TextView>(R.id.settings_item_slider_value)
        private val unit = view.findViewById<TextView>(R.id.settings_item_slider_unit)
        private val seekBar = view.findViewById<SeekBar>(R.id.settings_item_slider_seekbar)
        /**
         * Each holder has its own subject. It carries the bound item along with the raw position,
         * so a delayed emission still reaches the item that was bound when the slider moved.
         */
        private val progressSubject = PublishSubject.create<Pair<SliderItem, Int>>()

        // Converts a seek bar position back to the slider value and reports it
        private object SliderValueMapper : Function1<Pair<SliderItem, Int>, Unit> {
            // Reverses the mapping done in bind: with step 5 and min 10, position 3 becomes 5 * 3
            // + 10 = 25.
            override fun invoke(progress: Pair<SliderItem, Int>) {
                progress.first.action((progress.first.step * progress.second + progress.first.min))
            }
        }

        // Progress changes are throttled for 100 ms before being reported
        private val disposables = CompositeDisposable().apply {
            // debounce emits only the last position after 100 ms with no further change, so a fast
            // drag through positions 0 to 7 reports only 7. No observeOn is applied, so the action
            // runs on RxJava's computation scheduler, not the main thread.
            progressSubject
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .subscribe(SliderValueMapper::invoke)
                    .addTo(this)
        }

        fun bind(item: SliderItem) {
            title.text = item.title
            title.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE
            description.text = item.description
            description.visibility = if (item.description.isEmpty()) View.GONE else View.VISIBLE
            // The old listener is cleared first. Otherwise setting max and progress below would
            // fire it and send a value for this item to the previously bound item's action.
            seekBar.setOnSeekBarChangeListener(null)
            // Seek bar positions count steps, not values. With min 0, max 100 and step 10, max
            // becomes 10 and a value of 30 gives progress 3. Integer division rounds an off-grid
            // value down, so 35 also gives 3.
            seekBar.max = (item.max - item.min) / item.step
            seekBar.progress = (item.value - item.min) / item.step
            // The width is sized to the digit count of max, for example 3 ems for 100, so the
            // label does not change width as the value changes.
            value.setEms(item.max.toString().length)
            value.text = item.value.toString()
            unit.text = item.unit



            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // The label updates at once on every change, while the action is debounced.
                    // fromUser is ignored, so changes made in code after this listener is attached
                    // are reported too.
                    value.text = ((progress * item.step) + item.min).toString()
                    progressSubject.onNext(item to progress)
                }

                override fun onStartTrackingTouch(seekbar: SeekBar?) {}
                override fun onStopTrackingTouch(seekbar: SeekBar?) {}
            })
        }

        companion object {
        }
    }

    private class CenteredLabelViewHolder(view: View) : BaseViewHolder(view) {
        private val root = view
        private val title = view.findViewById<TextView>(R.id.settings_item_centered_label_title)

        fun bind(item: CenteredLabelItem) {
            title.text = item.title
        }
    }

    /**
     * The casts depend on getItemViewType and onCreateViewHolder using the same ItemType for each
     * position. If they disagreed, the cast would throw ClassCastException.
     */
    fun bind(holder: BaseViewHolder, position: Int) {
        when (holder) {
            is SectionViewHolder -> holder.bind(getItem(position) as SectionItem)
            is ActionViewHolder -> holder.bind(getItem(position) as ActionItem)
            is CheckBoxViewHolder -> holder.bind(getItem(position) as CheckBoxItem)
            is RadioButtonViewHolder -> holder.bind(getItem(position) as RadioButtonItem)
            is TextInputViewHolder -> holder.bind(getItem(position) as TextInputItem)
            is TextViewHolder -> holder.bind(getItem(position) as TextItem)
            is GroupViewHolder -> holder.bind(getItem(position) as NavigationItem)
            is WarningViewHolder -> holder.bind(getItem(position) as WarningItem)
            is SliderViewHolder -> holder.bind(getItem(position) as SliderItem)
            is CenteredLabelViewHolder -> holder.bind(getItem(position) as CenteredLabelItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = { layoutResId: Int -> LayoutInflater.from(parent.context).inflate(layoutResId, parent, false) }
        // This turns the ordinal from getItemViewType back into an ItemType. TEXT_INPUT and TEXT
        // both inflate settings_item_text but get different holders.
        return when (ItemType.values()[viewType]) {
            ItemType.SECTION -> SectionViewHolder(inflater(R.layout.settings_item_section))
            ItemType.ACTION -> ActionViewHolder(inflater(R.layout.settings_item_action))
            ItemType.CHECKBOX -> CheckBoxViewHolder(inflater(R.layout.settings_item_checkbox))
            ItemType.RADIOBUTTON -> RadioButtonViewHolder(inflater(R.layout.settings_item_radiobutton))
            ItemType.TEXT_INPUT -> TextInputViewHolder(inflater(R.layout.settings_item_text))
            ItemType.TEXT -> TextViewHolder(inflater(R.layout.settings_item_text))
            ItemType.GROUP -> GroupViewHolder(inflater(R.layout.settings_item_group), analytics)
            ItemType.WARNING -> WarningViewHolder(inflater(R.layout.settings_item_warning))
            ItemType.SLIDER -> SliderViewHolder(inflater(R.layout.settings_item_slider))
            ItemType.CENTERED_LABEL -> CenteredLabelViewHolder(inflater(R.layout.settings_item_centered_label))
        }
    }

    /**
     * The view type is the ordinal of the item's type, for example 0 for the first ItemType
     * constant. Items of the same type therefore share recycled holders.
     */
    override fun getItemViewType(position: Int) = getItem(position).type.ordinal

    /**
     * All binding goes through bind, which can also be called directly with a holder and a
     * position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bind(holder, position)
    }
}
