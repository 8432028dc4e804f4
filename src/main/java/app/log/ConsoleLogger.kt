package app.log

import app.logging.Logger

/**
 * Every caller of getInstance shares one logger, whose level is fixed at INFO.
 */
class ConsoleLogger : Logger {
    companion object {
        private val instance = ConsoleLogger()

        fun getInstance() = instance
    }

    override val level = Logger.Level.INFO

    override fun debug(message: String) {
        print(Logger.Level.DEBUG, message)
    }

    override fun error(message: String) {
        print(Logger.Level.ERROR, message)
    }

    override fun info(message: String) {
        print(Logger.Level.INFO, message)
    }

    override fun warn(message: String) {
        print(Logger.Level.WARN, message)
    }

    /**
     * Prints only when severity compares at or above the fixed level, so messages ranked below
     * INFO are dropped.
     */
    private fun print(severity: Logger.Level, message: String) {
        if (level <= severity) {
            println(message)
        }
    }
}
