/*
 * Immutable description of one keyboard layout: its labels, category, sort order, default state,
 * identifiers and an optional custom layout.
 */
package app.display

data class LayoutConfig(
    @JvmField val id: String,
    @JvmField val displayName: String,
    @JvmField val description: String,
    @JvmField val category: String,
    @JvmField val order: Int,
    @JvmField val enabledByDefault: Boolean,
    @JvmField val viewId: String,
    @JvmField val tabId: String,
    @JvmField val fileName: String,
    @JvmField val customLayout: CustomLayout?
)
