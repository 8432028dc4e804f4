package app.taskrunner

import okhttp3.internal.concurrent.TaskQueue

abstract class Task(

        /** A human-friendly name used for logging. */
        val name: String,
        /** True if this task may be cancelled.  */
        val isCancelable: Boolean = true
) {
    /**
     * Set once through assignQueue and never cleared here.
     */
    var queue: TaskQueue? = null
        private set

    /** The time to execute this task, in nanoseconds.  */
    var nextExecuteNanoTime: Long = -1L

    /** Assigns this task to [queue]; a task may belong to one queue only. */
    fun assignQueue(queue: TaskQueue) {
        // Assigning the same queue again is ignored; any different queue throws.
        if (this.queue === queue) return
        if (this.queue != null) throw IllegalStateException("task is in multiple queues")
        this.queue = queue
    }

    override fun toString(): String = name

    /** Runs this task. */
    abstract fun runOnce(): Long
}
