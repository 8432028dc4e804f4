package event

/**
 * A LiveData value that is handled once: a screen recreated after a configuration change does
 * not act on it again.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    /**
     * Returns the content the first time, then null.
     */
    fun getContentIfNotHandled(): T? {
        if (handled) return null
        handled = true
        return content
    }
}
