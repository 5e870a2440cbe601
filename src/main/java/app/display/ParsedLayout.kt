/*
 * Holds parsed layout metadata and a layout that can be null.
 */
package app.display

data class ParsedLayout(
    val meta: LayoutMeta,
    val layout: CustomLayout?
)
