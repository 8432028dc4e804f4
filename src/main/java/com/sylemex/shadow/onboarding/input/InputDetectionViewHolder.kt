/*
 * Connects an input-detection screen to a lifecycle. Detection starts on each resume and stops on
 * each pause, and the two buttons forward to the Navigator. The holder registers itself as an
 * observer as soon as it is built, and it unregisters in onDestroy.
 */
package com.sylemex.shadow.onboarding.input

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import databinding.InputDetectionBinding
import inputdetection.InputDetectionViewModel
import inputstate.InputStateHandler

class InputDetectionViewHolder(
    private val binding: InputDetectionBinding,
    private val viewModel: InputDetectionViewModel,
    private val lifecycle: Lifecycle,
    private val contract: Navigator
) : DefaultLifecycleObserver {

    interface Navigator {
        fun onContinue()
        fun finish()
    }

    private val lazyContract = lazy { InputStateHandler() }
    /**
     * The InputStateHandler is only constructed the first time controller is read, through the
     * lazy delegate.
     */
    private val controller by lazyContract

    init {
        lifecycle.addObserver(this)
        binding.continueButton.setOnClickListener { view -> onContinueClick(this, view) }
        binding.finishButton.setOnClickListener { view -> onFinishClick(this, view) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Unregistering first means no further lifecycle callbacks reach this holder after it
        // releases the handler.
        lifecycle.removeObserver(this)
        controller.release()
    }

    override fun onPause(owner: LifecycleOwner) {
        viewModel.stopDetection()
    }

    override fun onResume(owner: LifecycleOwner) {
        viewModel.startDetection()
    }

    companion object {

        /**
         * The listeners pass the holder in explicitly, so these companion helpers can reach its
         * private contract.
         */
        private fun onContinueClick(holder: InputDetectionViewHolder, view: View) {
            holder.contract.onContinue()
        }

        private fun onFinishClick(holder: InputDetectionViewHolder, view: View) {
            holder.contract.finish()
        }

    }

}
