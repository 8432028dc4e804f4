package menu

/**
 * Receives the overlay menu entry the user picked.
 */
fun interface MenuListener {
    fun onItemClick(id: NavigationId)
}
