/*
 * Shows one SmartAction chosen by newInstance, which stores the enum name in the arguments;
 * onCreate reads it back, and onCreateView fills the title, footer and button texts from that
 * action's resources. After the view exists, a delayed ConstraintSet change animates the panel
 * onto the bottom edge. Tapping the action button or the caption runs animateDismiss, which moves
 * the panel below the screen and dismisses the dialog only when that transition ends. The listener
 * is held in a plain field, not in the arguments.
 */
package app.lormelor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import app.R
import app.ui.binding.IncludedLayoutBinding
import com.sylemex.shadow.core.utils.TvUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder
import lormelor.SmartAction

/**
 * Full-screen dialog that slides a panel up from the bottom to describe one SmartAction. On TV it
 * can also show the action's URL as a QR code.
 */
class SmartActionDialog : DialogFragment() {

    /**
     * Optional; when null, pressing the action button only dismisses the dialog.
     */
    private var actionListener: ActionListener? = null

    private lateinit var smartAction: SmartAction
    private lateinit var binding: IncludedLayoutBinding

    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, 0)
        // The argument holds the constant's name as written by newInstance. The name must match a
        // SmartAction constant, or valueOf throws.
        smartAction = SmartAction.valueOf(
            requireArguments().getString("action") ?: "UNDEFINED"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = IncludedLayoutBinding.inflate(inflater)
        // Puts the action's icon at the start side of the title; each zero means no drawable on
        // that side.
        binding.included.titleText.setCompoundDrawablesWithIntrinsicBounds(
            smartAction.drawableRes(),
            0,
            0,
            0
        )
        binding.included.titleText.setText(getString(smartAction.labelRes()))
        binding.included.footerText.setText(getString(smartAction.descriptionRes()))
        binding.included.actionButton.setOnClickListener {
            actionListener?.onActionSelected(smartAction)
            animateDismiss()
        }
        // captionText and the detail views are nullable bindings, so they are present only in some
        // layout variants, and the safe calls skip them where missing.
        binding.included.captionText?.setOnClickListener {
            animateDismiss()
        }

        if (TvUtils.isTv(requireContext())) {
            val url = smartAction.urlRes()
            if (url != null) {
                // The QR bitmap is square, size by size pixels, with a quiet-zone margin of 1 set
                // through the MARGIN hint.
                val size = resources.getDimensionPixelSize(R.dimen.qr_code_size)
                val stringUrl = getString(url)
                val image = BarcodeEncoder().encodeBitmap(
                    stringUrl, BarcodeFormat.QR_CODE,
                    size, size,
                    mapOf(EncodeHintType.MARGIN to 1)
                )
                binding.included.detailImage?.setImageBitmap(image)
                binding.included.detailLayout?.isVisible = true
                binding.included.detailText?.text = getString(R.string.qr_instruction_short, stringUrl)
                binding.included.detailText?.isVisible = true
            } else {
                binding.included.detailText?.isGone = true
                binding.included.detailLayout?.isGone = true
            }
            // On TV the alternate button text is used when the action defines one; otherwise the
            // normal button text is shown, as on other devices.
            val useAlt =
                smartAction.altButtonTextRes() ?: smartAction.buttonTextRes()
            binding.included.actionButton.text = getString(useAlt)
        } else {
            binding.included.actionButton.text = getString(smartAction.buttonTextRes())
        }

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to the full screen in both directions so the panel can be
        // placed against the screen edges.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.AppearBottomToTopDialogAnimation
        // Waiting 100 ms lets the first layout finish, so the delayed transition animates the
        // change of constraints instead of showing the panel already in place.
        view.postDelayed({
            val set = ConstraintSet().apply {
                clone(binding.root)
                constrainBottom(this, binding.included.root.id)
            }
            TransitionManager.beginDelayedTransition(binding.root)
            set.applyTo(binding.root)
        }, 100)
    }

    /**
     * Each call starts a new transition; the dialog is dismissed from onTransitionEnd, and
     * dismissAllowingStateLoss avoids an exception if state has already been saved.
     */
    private fun animateDismiss() {
        val root = binding.root

        val transition = AutoTransition().apply {
            addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {

                }

                override fun onTransitionEnd(transition: Transition) {
                    dismissAllowingStateLoss()
                }

                override fun onTransitionCancel(transition: Transition) {

                }

                override fun onTransitionPause(transition: Transition) {

                }

                override fun onTransitionResume(transition: Transition) {

                }

            })
        }

        TransitionManager.beginDelayedTransition(root, transition)

        val set = ConstraintSet().apply {
            clone(binding.root)
            constrainTop(this, binding.included.root.id)
        }

        set.applyTo(root)
    }

    /**
     * Removes the bottom anchor and ties the child's top to the parent's bottom, which places the
     * panel just below the visible area.
     */
    private fun constrainTop(set: ConstraintSet, childId: Int) {
        set.clear(childId, ConstraintSet.BOTTOM)
        set.connect(childId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    }

    /**
     * Removes the top anchor and ties the child's bottom to the parent's bottom, so the panel
     * rests on the bottom edge.
     */
    private fun constrainBottom(set: ConstraintSet, childId: Int) {
        set.clear(childId, ConstraintSet.TOP)
        set.connect(childId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    }

    companion object {
        /**
         * Stores the enum's name, which onCreate turns back into the constant with valueOf.
         */
        fun newInstance(action: SmartAction): SmartActionDialog {
            return SmartActionDialog().apply {
                arguments = bundleOf(
                    "action" to action.name
                )
            }
        }
    }

    /**
     * Called when the action button is tapped, before the dismiss animation starts.
     */
    interface ActionListener {

        fun onActionSelected(action: SmartAction)
    }

}
