/*
 * Appends each Timber log at or above a minimum priority to one size-capped file named logcat in
 * the app's files directory: log filters, formatLog builds a timestamped line plus any stack
 * trace, and the shared FileHandler writes that text as is.
 */
package com.sylemex.shadow.core.logger

import android.content.Context
import android.util.Log
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord

class FileTree(
    context: Context,
    private val priority: Int = Log.VERBOSE
) : Timber.Tree() {
    companion object {
        private const val FILE_SIZE = 5 * 1024 * 1024 // in bytes
        private const val FILE_COUNT = 1

        private val LOG_TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        /**
         * Indexed directly by Android priority: 2 (VERBOSE) gives V, 7 (ASSERT) gives A, and the
         * first two slots are unused.
         */
        private val LOG_LEVELS = arrayOf("", "", "V", "D", "I", "W", "E", "A")
    }

    /**
     * With a count of 1 there is no backup file, so passing the 5,242,880-byte limit starts the
     * file over.
     */
    private val fileHandler: FileHandler = FileHandler(
        /* pattern = */ context.filesDir.toString() + "/logcat",
        /* limit = */ FILE_SIZE,
        /* count = */ FILE_COUNT,
        /* append = */ true
    ).apply {
        formatter = object : Formatter() {
            override fun format(record: LogRecord?): String {
                return record?.message ?: ""
            }
        }
    }

    private fun formatLog(priority: Int, tag: String?, message: String, t: Throwable?): String {
        val targetTag = tag ?: getCallerTag(FileTree::class.java)
        // SimpleDateFormat is not thread-safe and this instance is shared by every tree, hence the
        // lock.
        val date = "[${synchronized(LOG_TIME_FORMAT) { LOG_TIME_FORMAT.format(Date()) }}]"
        val status = "[${LOG_LEVELS[priority]}]"
        val logTag = "[$targetTag]"
        val errorMessage = t?.let { "${it.message}\n${it.stackTrace.joinToString("\n")}\n" } ?: ""

        // Priority 5 with tag Net gives [time] [W] [Net] message, a newline, then any throwable
        // message and one line per stack frame.
        return "$date $status $logTag $message\n$errorMessage"
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < this.priority) return

        val formattedMessage = formatLog(
            priority,
            tag,
            message,
            t
        )
        // The level is fixed at FINEST; severity lives only in the [V]..[A] text.
        fileHandler.publish(LogRecord(Level.FINEST, formattedMessage))
    }
}
