package event

/**
 * A LiveData value that is handed over once, so an observer attached again does not act on it a
 * second time.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    fun getContentIfNotHandled(): T? {
        if (handled) {
            return null
        }
        handled = true
        return content
    }
}
