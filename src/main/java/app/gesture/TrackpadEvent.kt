package app.gesture

/**
 * Sealed, so a `when` over these events can be exhaustive.
 */
sealed class TrackpadEvent {

    /**
     * For the shown handler, x and y are pixel deltas since the previous event, not absolute
     * coordinates.
     */
    sealed class Position : TrackpadEvent() {
        abstract val x: Int
        abstract val y: Int
    }

    /** Move */
    data class OnMove(override val x: Int, override val y: Int) : TrackpadEvent.Position()

    /** Drag and drop */
    data class OnDrag(override val x: Int, override val y: Int) : TrackpadEvent.Position()

    /**  scroll up/down */
    data class OnScroll(override val x: Int, override val y: Int) : TrackpadEvent.Position()

    /** Single click */
    object SingleTap : TrackpadEvent()

    /** Double click */
    object DoubleTap : TrackpadEvent()

    /** Begin to drag and drop */
    object DragStart : TrackpadEvent()

    /** Stop drag and drop */
    object Release : TrackpadEvent()

    /** Long press */
    object LongPress : TrackpadEvent()
}
