package event

import androidx.lifecycle.Observer

/**
 * Calls onEventUnhandled with the content of each Event not handled yet.
 */
class EventObserver<T>(private val onEventUnhandled: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(value: Event<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandled)
    }
}
