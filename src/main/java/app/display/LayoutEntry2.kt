package app.display

import android.widget.Button
import android.widget.LinearLayout

// ─── Layout entry ───────────────────────────────────────────────────────────

data class LayoutEntry2(@JvmField val id: String, @JvmField val layout: LinearLayout, @JvmField val tab: Button) {
    /**
     * The output reads "LayoutEntry", not "LayoutEntry2".
     */
    override fun toString(): String = "LayoutEntry(id=$id, layout=$layout, tab=$tab)"
}
