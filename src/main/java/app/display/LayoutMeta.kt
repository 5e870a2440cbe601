/*
 * Holds descriptive and ordering data for a layout plus string ids.
 */
package app.display

data class LayoutMeta(
    val id: String,
    val displayName: String,
    val description: String,
    val category: String,
    val order: Int,
    val enabledByDefault: Boolean,
    val viewId: String,
    val tabId: String
)
