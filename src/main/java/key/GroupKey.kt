package key

/**
 * Groups of a virtual gamepad layout, by the ids they have there: each spans its controls and
 * keeps touches between them from reaching the stream.
 */
enum class GroupKey {
    GROUP_LEFT,
    GROUP_RIGHT
}
