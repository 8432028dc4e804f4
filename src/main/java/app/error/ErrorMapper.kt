package app.error

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.R
import com.sylemex.shadow.core.utils.Cause
import com.sylemex.shadow.core.utils.ShadowError

/**
 * What the streaming screen tells the user about a client error, by its cause.
 */
object ErrorMapper {

    class MappedError(@StringRes val titleResId: Int, @StringRes val messageResId: Int?, @DrawableRes val iconResId: Int)

    /**
     * Null for the errors the screen does not show: those of the sign-in, GAP and the updater,
     * which other screens report.
     */
    fun fromError(error: ShadowError): MappedError? = when (error.cause) {
        Cause.VMPROXY -> MappedError(R.string.error_connection_title, R.string.error_connection_message, R.drawable.ic_error_connection)
        Cause.STREAMER, Cause.CLIENT -> MappedError(R.string.error_stream_title, null, R.drawable.ic_error_stream)
        Cause.VIDEO_DECODER -> MappedError(R.string.error_video_title, R.string.error_video_message, R.drawable.ic_error_stream)
        else -> null
    }
}
