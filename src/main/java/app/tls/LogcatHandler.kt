package app.tls

import java.util.logging.Handler
import java.util.logging.LogRecord

/** A [Handler] implementation that reports log messages to TriggerKey's [TriggerKey.log] method.  */
object LogcatHandler : Handler() {
    override fun close() {}

    override fun flush() {}

    /**
     * Forwards each record's logger name, mapped level, message and exception. close and flush
     * have nothing to release.
     */
    override fun publish(record: LogRecord) {
        TriggerKey.log(
            loggerName = record.loggerName,
            level = LogRecordLevels.androidLevel(record),
            message = record.message,
            t = record.thrown
        )
    }
}
