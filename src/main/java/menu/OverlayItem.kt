package menu

/**
 * Entry shown in the overlay menu, with its title and icon resources and its display state
 */

data class OverlayItem(
    val id: NavigationId,
    val title: Int,
    val icon: Int,
    val isCollapsed: Boolean = false,
    val isSelected: Boolean = false
)
