/*
 * Shows a full-screen, frameless confirmation dialog with a title, a message and two buttons,
 * built through the nested Builder. Builder collects texts and optional click callbacks, and build
 * copies them into a new fragment's private fields. Those fields reach the views only in
 * onViewCreated, after onCreateView has set the binding. Either button runs its callback, if one
 * is set, then dismisses the dialog. The instance is retained, so these fields and callbacks stay
 * on the same object across configuration changes.
 */
package com.sylemex.shadow.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.ui.binding.GuidelineButtonsBinding
import res.R

class SettingsDialogFragment : DialogFragment() {

    private var _binding: GuidelineButtonsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; other access throws NullPointerException.
     */
    private val binding: GuidelineButtonsBinding
        get() = _binding!!

    /**
     * Null until the Builder sets it; TextView.setText treats null as empty text, so an unset
     * title or message shows blank.
     */
    private var title: String? = null
    private var message: String? = null

    private var positiveText: String? = null
    private var positiveAction: (() -> Unit)? = null
    private var negativeText: String? = null
    private var negativeAction: (() -> Unit)? = null

    init {
        // The fragment object is kept across activity recreation, so the callbacks held in plain
        // fields are not lost on rotation.
        setRetainInstance(true)
    }

    /**
     * The second button is the negative one. A null action only dismisses.
     * dismissAllowingStateLoss still closes the dialog after the host's state has been saved.
     */
    private fun bindNegativeButton() {
        binding.secondButton.setText(negativeText)
        binding.secondButton.setOnClickListener {
            negativeAction?.invoke()
            dismissAllowingStateLoss()
        }
    }

    private fun bindPositiveButton() {
        binding.firstButton.setText(positiveText)
        binding.firstButton.setOnClickListener {
            positiveAction?.invoke()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Title goes to secondLabel and message to firstLabel; the first button is positive and the
     * second negative.
     */
    private fun bindViews() {
        binding.secondLabel.setText(title)
        binding.firstLabel.setText(message)
        bindPositiveButton()
        bindNegativeButton()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by this point, so the animation style can be applied to it.
        dialog?.window?.attributes?.windowAnimations = R.style.AnimationDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is created, for the frameless Dialog style to
        // take effect.
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = GuidelineButtonsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the retained fragment does not hold a destroyed view;
        // binding throws after this.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart has shown the dialog, so the full-screen size applies to the
        // live window.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    class Builder {

        private var title: String? = null
        private var message: String? = null

        private var positiveText: String? = null
        private var positiveAction: (() -> Unit)? = null
        private var negativeText: String? = null
        private var negativeAction: (() -> Unit)? = null

        /**
         * Copies every collected value into a fresh fragment; values the caller never set stay
         * null.
         */
        fun build() = SettingsDialogFragment().apply {
            this.title = this@Builder.title
            this.message = this@Builder.message
            this.positiveText = this@Builder.positiveText
            this.positiveAction = this@Builder.positiveAction
            this.negativeText = this@Builder.negativeText
            this.negativeAction = this@Builder.negativeAction
        }

        fun setMessage(message: String) = apply {
            this.message = message
        }

        fun setTitle(title: String) = apply {
            this.title = title
        }

        /**
         * Passing a null action gives a button that only dismisses.
         */
        fun setPositiveButton(positive: String, action: (() -> Unit)?) = apply {
            this.positiveText = positive
            this.positiveAction = action
        }

        fun setNegativeButton(negative: String, action: (() -> Unit)?) = apply {
            this.negativeText = negative
            this.negativeAction = action
        }

    }

}
