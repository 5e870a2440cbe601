/*
 * Groups a string id with its linear layout and tab button.
 */
package app.display

import android.widget.Button
import android.widget.LinearLayout

data class Entry(val id: String, val layout: LinearLayout, val tab: Button)
