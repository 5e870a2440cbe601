package app.display

import android.widget.Button
import android.widget.LinearLayout

// ─── Layout entry ───────────────────────────────────────────────────────────

data class LayoutEntry2(val id: String, val layout: LinearLayout, val tab: Button) {
    /**
     * The output reads "LayoutEntry", not "LayoutEntry2".
     */
    override fun toString(): String = "LayoutEntry(id=$id, layout=$layout, tab=$tab)"
}
