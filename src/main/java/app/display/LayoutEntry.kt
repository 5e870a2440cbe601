/*
 * Pairs a layout id with its optional content view and tab button.
 */
package app.display

import android.view.View
import android.widget.Button

data class LayoutEntry(
    val id: String,
    val layout: View?,
    val tab: Button?
)
