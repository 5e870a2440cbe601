package app.display

import android.widget.Button
import android.widget.LinearLayout

// ─── Layout entry ───────────────────────────────────────────────────────────

data class TabEntry(@JvmField val id: String, @JvmField val layout: LinearLayout, @JvmField val tab: Button)
