/*
 * Pairs a preset's labels with a builder that creates its CustomLayout.
 */
package app.display

data class PresetInfo(val id: String, val displayName: String, val description: String, val builder: () -> CustomLayout)
