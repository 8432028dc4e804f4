package app.remote.input

/**
 * The side of the remote-control screen the trackpad sits on.
 */
enum class TrackpadDisposition {
    LEFT,
    RIGHT
}
