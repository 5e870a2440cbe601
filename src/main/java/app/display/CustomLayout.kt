package app.display

data class CustomLayout(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val rows: Int,
    @JvmField val cols: Int,
    @JvmField val buttons: List<CustomButton>,
    @JvmField val isBuiltin: Boolean = false,
) {
    /** The column count under the name most callers read (Kotlin and Java). */
    @JvmField val columns: Int = cols

    /**
     * Matches only the anchor cell; this returns null for cells covered by a wider button.
     */
    fun findButton(row: Int, column: Int): CustomButton? =
        buttons.firstOrNull { it.row == row && it.col == column }

    /**
     * Returns true if a multi-column button on this row covers [column] (but is
     * not anchored there).
     */
    fun coversCell(row: Int, column: Int): Boolean {
        if (buttons.isEmpty()) return false
        // A button anchored at col 2 with span 3 covers columns 3 and 4. Column 2 itself returns
        // false because that is the button's anchor.
        return buttons.any { b ->
            b.row == row && b.col < column && b.col + b.span > column
        }
    }
}
