/*
 * Turns a list of settings items into RecyclerView rows for a TV settings screen. Each item's type
 * ordinal serves as the view type, which picks a layout and a matching view holder. Binding then
 * casts the item to the concrete class that holder expects. Interactive holders report focus gains
 * to a shared listener and run the item's own action callback on click or change, so the adapter
 * keeps no setting state of its own. Navigation rows also log an analytics event and start another
 * screen, and slider rows debounce changes before reporting a value.
 */
package list

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.EditTextFrameBinding
import app.util.requestFocusWithKeyboard
import com.sylemex.shadow.common.widget.view.CompoundButton
import com.sylemex.shadow.common.widget.view.CompoundIconButton
import com.sylemex.shadow.common.widget.view.CompoundText
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.settings.R
import com.sylemex.shadow.settings.BandwidthActivity
import ui.item.ActionType
import ui.item.NavigationTarget
import ui.item.SettingItem as SettingsItem
import com.sylemex.shadow.settings.SpeedTestActivity
import com.sylemex.shadow.settings.view.SettingsSubListActivityTV
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * ListItemDiffCallback compares items whenever a new list is submitted. The focus listener and
 * analytics instance are handed to every holder that needs them.
 */
class SettingsAdapter(
    private val focusListener: OnSettingsItemFocusListener,
    private val analytics: Analytics
) : ListAdapter<SettingsItem, SettingsAdapter.BaseViewHolder>(ListItemDiffCallback()) {

    /**
     * The inflater lambda passes attachToRoot false because RecyclerView adds the row itself.
     * Several types share the settings_tv_item_button layout and differ only in how their holder
     * binds it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = { layoutId: Int -> LayoutInflater.from(parent.context).inflate(layoutId, parent, false) }
        // viewType is the ordinal produced by getItemViewType, so indexing values() recovers the
        // same ItemType. The exhaustive when maps each enum value to exactly one holder class.
        return when (SettingsItem.ItemType.values()[viewType]) {
            SettingsItem.ItemType.SECTION -> SectionViewHolder(layoutInflater(R.layout.settings_tv_item_section))
            SettingsItem.ItemType.ACTION -> ActionViewHolder(layoutInflater(R.layout.settings_tv_item_button_icon), focusListener)
            SettingsItem.ItemType.CHECKBOX -> CheckBoxViewHolder(layoutInflater(R.layout.settings_tv_item_button), focusListener)
            SettingsItem.ItemType.RADIOBUTTON -> RadioButtonViewHolder(layoutInflater(R.layout.item_choice_settings), focusListener)
            SettingsItem.ItemType.TEXT_INPUT -> TextInputViewHolder(layoutInflater(R.layout.settings_tv_item_button), focusListener)
            SettingsItem.ItemType.TEXT -> TextViewHolder(layoutInflater(R.layout.settings_tv_item_button), focusListener)
            SettingsItem.ItemType.GROUP -> NavigationViewHolder(layoutInflater(R.layout.settings_tv_item_button), focusListener, analytics)
            SettingsItem.ItemType.WARNING -> WarningViewHolder(layoutInflater(R.layout.settings_item_warning))
            SettingsItem.ItemType.SLIDER -> SliderViewHolder(layoutInflater(R.layout.settings_tv_item_slider), focusListener)
            SettingsItem.ItemType.CENTERED_LABEL -> CenteredLabelViewHolder(layoutInflater(R.layout.settings_item_centered_label))
        }
    }

    /**
     * Returning the enum ordinal keeps view types dense and lets onCreateViewHolder map back with
     * a plain array index.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Each cast holds only while an item's type field agrees with its class. For example, a
        // GROUP item must be a NavigationItem, because the holder was built from the type while
        // the cast checks the class.
        when (holder) {
            is SectionViewHolder -> holder.bind(getItem(position) as SettingsItem.SectionItem)
            is ActionViewHolder -> holder.bind(getItem(position) as SettingsItem.ActionItem)
            is CheckBoxViewHolder -> holder.bind(getItem(position) as SettingsItem.CheckBoxItem)
            is RadioButtonViewHolder -> holder.bind(getItem(position) as SettingsItem.RadioButtonItem)
            is TextInputViewHolder -> holder.bind(getItem(position) as SettingsItem.TextInputItem)
            is TextViewHolder -> holder.bind(getItem(position) as SettingsItem.TextItem)
            is NavigationViewHolder -> holder.bind(getItem(position) as SettingsItem.NavigationItem)
            is WarningViewHolder -> holder.bind(getItem(position) as SettingsItem.WarningItem)
            is SliderViewHolder -> holder.bind(getItem(position) as SettingsItem.SliderItem)
            is CenteredLabelViewHolder -> holder.bind(getItem(position) as SettingsItem.CenteredLabelItem)
        }
    }

    /**
     * Every interactive holder calls this when its row gains focus, passing the item bound at that
     * moment.
     */
    interface OnSettingsItemFocusListener {
        fun onItemFocused(item: SettingsItem)
    }

    /**
     * Common supertype so ListAdapter can be declared over a single holder type.
     */
    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private class SectionViewHolder(view: View) : BaseViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.settings_tv_item_section_title)

        fun bind(item: SettingsItem.SectionItem) {
            // GONE rather than INVISIBLE, so an empty section title takes no space in the list.
            title.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE
            title.text = item.title
        }
    }

    /**
     * Rows that run a one-shot action on click, with an icon chosen by action type.
     */
    private class ActionViewHolder(
        private val view: View,
        private val focusListener: OnSettingsItemFocusListener
    ) : BaseViewHolder(view) {
        private val actionButton: CompoundIconButton =
            view.findViewById(R.id.settings_tv_item_button_icon)

        fun bind(item: SettingsItem.ActionItem) {
            actionButton.setText(item.title)
            @DrawableRes val imageRes = when (item.actionType) {
                // 0 is not a drawable id, so REGULAR actions are given no start image resource.
                ActionType.REGULAR -> 0
                ActionType.RESTART_SHADOW -> R.drawable.restart_shadow
                ActionType.DISPLAY_SAFE_MODE -> R.drawable.display_safemode
                ActionType.SEND_LOGS -> R.drawable.send_logs
            }
            actionButton.setStartImageResource(imageRes)
            // Listeners are replaced on every bind, so a recycled row always calls into the item
            // it currently shows rather than a previous one.
            view.setOnClickListener { item.action() }
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focusListener.onItemFocused(item) }
        }
    }

    private class CheckBoxViewHolder(
        private val view: View,
        private val focusListener: OnSettingsItemFocusListener
    ) : BaseViewHolder(view) {
        private val checkText: CompoundText = view.findViewById(R.id.settings_tv_item_button)

        fun bind(item: SettingsItem.CheckBoxItem) {
            checkText.leftText = item.title
            // The row shows the on or off label from the bound item; off is drawn at half alpha so
            // the two states differ at a glance.
            if (item.checked) {
                checkText.rightText = view.context.getString(R.string.action_on)
                checkText.setRightTextAlpha(1f)
            } else {
                checkText.rightText = view.context.getString(R.string.action_off)
                checkText.setRightTextAlpha(.5f)
            }
            // Disabled rows are dimmed to quarter alpha, and the view is disabled so it cannot be
            // clicked.
            checkText.alpha = if (item.isEnabled) 1f else .25f
            view.isEnabled = item.isEnabled
            // The click passes the negated state to the item's action. The label does not change
            // here; it only follows the checked value of the next item bound.
            view.setOnClickListener { item.action(!item.checked) }
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focusListener.onItemFocused(item) }
        }
    }

    /**
     * Rows that open another settings screen and record an analytics event for it.
     */
    private class NavigationViewHolder(
        private val view: View,
        private val focusListener: OnSettingsItemFocusListener,
        private val analytics: Analytics
    ) : BaseViewHolder(view) {

        private val linkText: CompoundText = view.findViewById(R.id.settings_tv_item_button)

        fun bind(item: SettingsItem.NavigationItem) {
            linkText.leftText = item.title
            linkText.rightText = item.value
            view.isEnabled = item.isEnabled
            linkText.alpha = if (item.isEnabled) 1f else .25f


            view.setOnClickListener {
                // The event is logged on every click, before navigation starts.
                analytics.log(item.analyticsAction)

                // Bandwidth and speed test have their own activities; any other target opens the
                // generic sub-list screen with the target passed along.
                when (item.settingsScreen) {
                    NavigationTarget.BANDWIDTH -> BandwidthActivity.start(view.context as Activity)
                    NavigationTarget.SPEED_TEST -> SpeedTestActivity.start(view.context as Activity)
                    else -> SettingsSubListActivityTV.start(
                        view.context,
                        item.settingsScreen
                    )
                }
            }

            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focusListener.onItemFocused(item) }
        }
    }

    private class TextViewHolder(
        private val view: View,
        private val focusListener: OnSettingsItemFocusListener
    ) : BaseViewHolder(view) {
        private val text: CompoundText =
            view.findViewById(R.id.settings_tv_item_button)

        // Plain text items are not bound by this adapter.
        fun bind(item: SettingsItem.TextItem) {
            throw NullPointerException()
        }
    }

    /**
     * Rows that edit a string value through a dialog and pass the result to the item's action.
     */
    private class TextInputViewHolder(
        private val view: View,
        private val focusListener: OnSettingsItemFocusListener
    ) : BaseViewHolder(
        view
    ) {
        private val text: CompoundText = view.findViewById(R.id.settings_tv_item_button)

        fun bind(item: SettingsItem.TextInputItem) {
            text.leftText = item.title
            text.rightText = item.value
            // A fresh dialog binding is inflated on each click and pre-filled with the current
            // value.
            view.setOnClickListener {
                val builder = AlertDialog.Builder(view.context)
                val dialogBinding = EditTextFrameBinding.inflate(LayoutInflater.from(view.context))
                dialogBinding.input.setText(item.value)
                builder.setTitle(item.title)
                // The message is added only when a description exists, so an empty description
                // leaves the dialog with just the title and input.
                if (item.description.isNotEmpty())
                    builder.setMessage(item.description)
                builder.setView(dialogBinding.root)
                // The text is read when OK is pressed, not when the dialog opens, so the action
                // receives what was typed in the dialog.
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    item.action(dialogBinding.input.text.toString())
                }
                // A null listener on Cancel just dismisses the dialog without calling the action.
                builder.setNegativeButton(R.string.cancel, null)
                dialogBinding.input.requestFocusWithKeyboard()
                builder.show()
            }
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focusListener.onItemFocused(item) }
        }
    }

    /**
     * Choice rows whose click runs the item's action; this holder draws no selected state.
     */
    private class RadioButtonViewHolder(
        private val view: View,
        private val focusListener: OnSettingsItemFocusListener
    ) : BaseViewHolder(view) {
        private val radioButton: CompoundButton = view.findViewById(R.id.button)

        fun bind(item: SettingsItem.RadioButtonItem) {
            radioButton.setText(item.title)
            view.setOnClickListener { item.action() }
            view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focusListener.onItemFocused(item) }
        }
    }

    /**
     * Display-only row with no click or focus handling.
     */
    private class WarningViewHolder(private val view: View) : BaseViewHolder(view) {
        private val text: TextView = view.findViewById(R.id.settings_item_text_value)

        fun bind(item: SettingsItem.WarningItem) {
            text.text = item.title
        }
    }

    /**
     * Rows with a stepped slider. The seek bar works in step indices starting at 0, and values are
     * mapped to and from the item's min, max and step.
     */
    private class SliderViewHolder(
        private val view: View,
        private val focusListener: OnSettingsItemFocusListener
    ) : BaseViewHolder(view) {


        /**
         * Carries each progress change together with the item it belongs to, so a delayed emission
         * still reaches the item that was bound when the slider moved, even if the holder has been
         * rebound since.
         */
        private val subject: PublishSubject<Pair<SettingsItem.SliderItem, Int>> = PublishSubject.create()
        private val disposer = CompositeDisposable()
        private val sliderValue: TextView = view.findViewById(R.id.settings_item_slider_value)
        private val sliderUnit: TextView = view.findViewById(R.id.settings_item_slider_unit)
        private val seekBar: SeekBar = view.findViewById(R.id.settings_item_slider_seekbar)

        /**
         * debounce without a scheduler argument times on RxJava's computation scheduler, so
         * item.action is called from that scheduler's thread rather than the thread that emitted.
         */
        init {
            // Forward the slider value once the user stops moving it for 500 ms
            val disposable = subject.debounce(500, TimeUnit.MILLISECONDS)
                .subscribe { (item, progress) ->
                    item.action(progress * item.step + item.min)
                }
            // One subscription per holder, kept for the holder's lifetime and shared by every item
            // it binds.
            disposable.addTo(disposer)
        }

        @SuppressLint("SetTextI18n")
        fun bind(item: SettingsItem.SliderItem) {

            // Detaching the listener first keeps the max and progress assignments below from
            // firing onProgressChanged and sending the bound value back through the subject as if
            // it were a change.
            seekBar.setOnSeekBarChangeListener(null)
            // Integer division gives the number of steps: min 10, max 100, step 5 gives a max of
            // 18. A range not divisible by step drops the remainder.
            seekBar.max = (item.max - item.min) / item.step
            // The current value becomes a step index. For example, value 35 with min 10 and step 5
            // gives progress 5; a value between steps truncates down.
            seekBar.progress = (item.value - item.min) / item.step

            // The width in ems is the digit count of max, so a max of 100 reserves 3 ems and the
            // label keeps its width as the value changes.
            sliderValue.setEms(item.max.toString().length)
            sliderValue.text = "${item.value}"
            sliderUnit.text = item.unit

            // Focus is watched on the seek bar, not on the row view as in the other holders.
            seekBar.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) focusListener.onItemFocused(item) }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The label updates at once with progress mapped back to a value. For example,
                    // progress 7 with min 10 and step 5 shows 45, while the action waits for the
                    // debounce.
                    sliderValue.text = "${item.min + progress * item.step}"
                    // Every change is emitted, since fromUser is not checked; only the last one
                    // before a 500 ms pause reaches the action.
                    subject.onNext(item to progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }

        companion object
    }

    /**
     * Display-only row holding a single centered title.
     */
    private class CenteredLabelViewHolder(private val view: View) : BaseViewHolder(view) {
        private val centeredLabelTitle: TextView =
            view.findViewById(R.id.settings_item_centered_label_title)

        fun bind(item: SettingsItem.CenteredLabelItem) {
            centeredLabelTitle.text = item.title
        }
    }
}
