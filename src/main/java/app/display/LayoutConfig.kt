package app.display

/**
 * One selectable layout. ValueSelector kind 1 returns its order and kind 2 its displayName.
 */
data class LayoutConfig(
    val id: String,
    val displayName: String,
    val description: String,
    val category: String,
    val order: Int,
    val enabledByDefault: Boolean,
    val viewId: String,
    val tabId: String,
    val fileName: String,
    val customLayout: CustomLayout?
)
