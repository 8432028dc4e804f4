package app.util2

object OrientationMapper {
    /**
     * Rounds a sensor orientation in degrees to the nearest quarter turn: 0, 90, 180 or 270. For
     * example, 300 gives 270 and 350 gives 0.
     */
    fun toRotation(degrees: Int): Int = (degrees + 45) / 90 % 4 * 90
}
