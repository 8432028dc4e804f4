package listener

/**
 * Receives a joystick's position: the direction in degrees, counter-clockwise from the right
 * (0..359), and the distance from the centre in percent of the radius (0..100).
 */
fun interface OnMoveListener {
    fun onMove(angle: Int, strength: Int)
}
