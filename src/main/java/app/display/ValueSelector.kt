/*
 * Selects one value from an item, chosen by kind: 0 gives a modifier keycode's abbreviation, 1 and
 * 2 give a layout's order and name, 3 tells whether a theme is not "default", 4 gives a theme's
 * name, and any other kind tests for null.
 */
package app.display

import android.view.KeyEvent

class ValueSelector(val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(v: Any?): Any? = when (kind) {
        0 -> (v as Int).modifierAbbreviation()
        1 -> (v as LayoutConfig).order
        2 -> (v as LayoutConfig).displayName
        3 -> (v as Theme).id != "default"
        4 -> (v as Theme).displayName
        else -> v == null
    }
    /**
     * Left and right modifiers share one label, and unknown codes give "?".
     */
    private fun Int.modifierAbbreviation(): String = when (this) {
        KeyEvent.KEYCODE_CTRL_LEFT,  KeyEvent.KEYCODE_CTRL_RIGHT  -> "Ct"
        KeyEvent.KEYCODE_META_LEFT,  KeyEvent.KEYCODE_META_RIGHT  -> "Mt"
        KeyEvent.KEYCODE_ALT_LEFT,   KeyEvent.KEYCODE_ALT_RIGHT   -> "Al"
        KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> "Sh"
        else                                                        -> "?"
    }
}
