/*
 * Logs task events at fine level through TaskRunner's logger, and formats nanosecond durations for
 * such messages. The file-level suppression lets this code reference OkHttp's internal TaskQueue
 * and TaskRunner.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.taskrunner

import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner

object TaskLogger {

        fun log(task: Task, queue: TaskQueue, action: String) {
            logMessage(task, queue, action)
        }

        /** Formats a duration in nanoseconds as rounded s, ms or µs, right-aligned to six characters. */
        fun formatDuration(ns: Long): String = when {
            // Each branch rounds half away from zero. The thresholds move a value into the next
            // unit before it would round to 1000; for example, 999_499 ns gives 999 µs and 999_500
            // ns gives 1 ms. " s " keeps the unit suffix three characters wide, like " ms" and "
            // µs".
            ns <= -999_500_000 -> "${(ns - 500_000_000) / 1_000_000_000} s "
            ns <= -999_500 -> "${(ns - 500_000) / 1_000_000} ms"
            ns <= 0 -> "${(ns - 500) / 1000} µs"
            ns < 999_500 -> "${(ns + 500) / 1000} µs"
            ns < 999_500_000 -> "${(ns + 500_000) / 1_000_000} ms"
            else -> "${(ns + 500_000_000) / 1_000_000_000} s "
        }.let {
            String.format("%6s", it)
        }

        private fun logMessage(task: Task, queue: TaskQueue, action: String) {
            // The action is left-aligned in 22 characters so that task names line up.
            TaskRunner.logger.fine("${queue.name} ${String.format("%-22s", action)}: ${task.name}")
        }
    }
