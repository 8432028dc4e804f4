package app.queue

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.R
import app.renderer.RendererViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.util.concurrent.TimeUnit

/**
 * Shown while the cloud PC waits in the queue, with the time left as GAP last gave it.
 */
class QueueDialogFragment : DialogFragment() {

    private val viewModel: RendererViewModel by sharedViewModel()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.queue_title)
            .setMessage(R.string.queue_waiting)
            .create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.queueTime.observe(this) { millis ->
            if (millis != null) {
                // Rounded up, so the last minute of the wait still reads "1 min".
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millis + 59_999)
                (dialog as? AlertDialog)?.setMessage(getString(R.string.queue_time, minutes))
            }
        }
    }

    companion object {
        fun newInstance() = QueueDialogFragment()
    }
}
