/*
 * Implements the Amplitude Logger interface by writing messages to standard output through one
 * shared instance, dropping any whose mode falls below a fixed INFO threshold.
 */
package app.log

import com.amplitude.common.Logger

class ConsoleLogger : Logger {
    companion object {
        private val instance = ConsoleLogger()

        fun getInstance() = instance
    }

    val level = Logger.LogMode.INFO

    override fun debug(message: String) {
        print(Logger.LogMode.DEBUG, message)
    }

    override fun error(message: String) {
        print(Logger.LogMode.ERROR, message)
    }

    override fun info(message: String) {
        print(Logger.LogMode.INFO, message)
    }

    override fun warn(message: String) {
        print(Logger.LogMode.WARN, message)
    }

    private fun print(severity: Logger.LogMode, message: String) {
        // Compares by the LogMode enum's declaration order, so only modes declared at or after
        // INFO are printed.
        if (level <= severity) {
            println(message)
        }
    }
}
