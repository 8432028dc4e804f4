package ui.item

/**
 * A runtime permission a settings item needs. callback gets whether it was granted; dialogText
 * explains how to grant it in the system settings after a denial.
 */
data class PermissionItem(
    val permission: String,
    val callback: (Boolean) -> Unit,
    val dialogText: PermissionMessage
)

data class PermissionMessage(
    val title: String,
    val message: String
)
