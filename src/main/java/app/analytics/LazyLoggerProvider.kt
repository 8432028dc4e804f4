package app.analytics

class LazyLoggerProvider : y.c_2 {
    private val loggerLazy: Lazy<v.a_2>

    init {
        loggerLazy = lazy {
            w.b_2()
        }
    }

    private fun resolveLogger(): v.a_2 = loggerLazy.value

    /**
     * The amplitude argument is ignored; every call gets one shared logger.
     */
    override fun getLogger(amplitude: y.a_2): v.a_2 {
        return resolveLogger()
    }
}
