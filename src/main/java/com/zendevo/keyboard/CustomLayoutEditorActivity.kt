/*
 * Edits the button grid of one stored custom layout. onCreate looks up the layout from the
 * intent's mode and layout id, builds a themed screen with a name field, a size line, the grid
 * container and Save/Cancel buttons, then calls refreshGrid. refreshGrid rebuilds the grid from
 * the `layout` field alone, so every change is made by replacing `layout` and calling it again, as
 * the result callback does. Each grid button hands its anchor row and column to
 * NewButtonClickListener, and selectedRow/selectedCol are the fallback when a result comes back
 * without them.
 */
package com.zendevo.keyboard

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.Display
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.display.ThemeManager
import app.display.DisplayLayoutHelper
import app.display.KeyLabels
import app.display.CustomLayout
import app.display.LayoutEditorClickListener
import app.display.LayoutRepository
import app.display.NewButtonClickListener
import app.display.OverlayMode
import org.json.JSONObject

/**
 * Layout editor grid.
 * Cells covered by an earlier button's span are skipped — the grid only renders
 * one button per occupied cell, weighted by its column span.
 */
class CustomLayoutEditorActivity : AppCompatActivity() {

    /**
     * Parsed from the intent's mode_name; it selects both the layout lookup and the theme that
     * refreshGrid reloads on every rebuild.
     */
    lateinit var mode: OverlayMode
    /**
     * Working copy of the layout; edits replace it with a new copy, and nothing in this class
     * writes it back to storage.
     */
    lateinit var layout: CustomLayout
    private lateinit var gridContainer: LinearLayout
    lateinit var nameInput: EditText
    lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Fallback anchor for when a returned intent lacks the row or col extra; -1 means no cell.
     */
    @JvmField var selectedRow = -1
    @JvmField var selectedCol = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first in onCreate because AndroidX requires launchers to be registered before
        // the activity reaches STARTED. On RESULT_OK the returned button (or, with result_cleared,
        // none) takes the place of the one anchored at (row, col), then the grid is rebuilt from
        // `layout`; Save stores it.
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            val data = result.data
            // Any other result code, or a result without data, leaves both the layout and the grid
            // untouched.
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                val row = data.getIntExtra("row", selectedRow)
                val col = data.getIntExtra("col", selectedCol)
                val cleared = data.getBooleanExtra("result_cleared", false)
                // With result_cleared set, the JSON is ignored even if it is present, so edited is
                // null and the anchored button is only removed.
                val edited = data.getStringExtra("button_json")?.takeUnless { cleared }
                    ?.let { LayoutRepository.parseButtonJson(JSONObject(it), layout.rows, layout.columns) }
                // If the result neither clears nor yields a parsed button, the layout stays as it
                // is. Example: editing the button at (1, 2) drops every button anchored at (1, 2)
                // and appends the new one, so it moves to the end of the buttons list.
                if (cleared || edited != null) layout = layout.copy(buttons =
                    layout.buttons.filterNot { it.row == row && it.column == col } + listOfNotNull(edited))
                refreshGrid()
            }
        }

        // A missing or unknown mode name falls back to OVERLAY, because valueOf throws for names
        // outside the enum.
        val modeName = intent?.getStringExtra("mode_name") ?: OverlayMode.OVERLAY.name
        mode = try { OverlayMode.valueOf(modeName) } catch (e: Exception) { OverlayMode.OVERLAY }
        val layoutId = intent?.getStringExtra("layout_id")
        // With no layout_id, or no match for it under this mode, a toast is shown and onCreate
        // returns before any view or field below is set.
        layout = layoutId?.let { LayoutRepository.findCustomLayout(this, mode, it) }
            ?: run {
                Toast.makeText(this, "Layout not found.", Toast.LENGTH_SHORT).show()
                finish(); return
            }

        DisplayLayoutHelper.placeOnDisplay(this, Display.INVALID_DISPLAY)

        val theme = ThemeManager.loadTheme(this, mode)
        val accent = theme.accent
        val textDim = theme.textSecondary
        val bg = theme.background
        val textHi = theme.textPrimary

        window.statusBarColor = bg
        window.navigationBarColor = bg

        // Density converts dp to pixels; at a density of 2.0, 16 dp of padding becomes 32 px.
        val dp = resources.displayMetrics.density
        val scroll = ScrollView(this).apply { setBackgroundColor(bg) }
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                (16 * dp).toInt(), (16 * dp).toInt(),
                (16 * dp).toInt(), (16 * dp).toInt()
            )
        }

        // ── Title ────────────────────────────────────────────────────────
        root.addView(TextView(this).apply {
            text = "Edit Custom Layout"
            textSize = 20f
            setTextColor(textHi)
            setPadding(0, 0, 0, (12 * dp).toInt())
        })

        nameInput = EditText(this).apply {
            // Qualified because inside a TextView scope a bare `layout` would resolve to the
            // view's own text Layout rather than this activity's field.
            setText(this@CustomLayoutEditorActivity.layout.name)
            hint = "Layout name"
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            setTextColor(textHi)
            setHintTextColor(textDim)
        }
        root.addView(nameInput)

        root.addView(TextView(this).apply {
            // Qualified for the same reason as the name field: TextView has its own layout
            // property.
            text = this@CustomLayoutEditorActivity.layout.let { "${it.rows} rows × ${it.columns} columns" }
            textSize = 12f
            setTextColor(textDim)
            setPadding(0, (8 * dp).toInt(), 0, (12 * dp).toInt())
        })

        // ── Grid ─────────────────────────────────────────────────────────
        gridContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        root.addView(gridContainer)

        // ── Save / Cancel ────────────────────────────────────────────────
        root.addView(Button(this).apply {
            text = "Save"
            textSize = 14f
            backgroundTintList = android.content.res.ColorStateList.valueOf(accent)
            setTextColor(textHi)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (52 * dp).toInt()
            ).apply { topMargin = (16 * dp).toInt() }
            // Saves under the editor's mode (a blank name keeps the old one), restarts a running
            // overlay and closes.
            setOnClickListener(LayoutEditorClickListener(this@CustomLayoutEditorActivity, 0))
        })

        root.addView(Button(this).apply {
            text = "Cancel"
            textSize = 14f
            backgroundTintList = android.content.res.ColorStateList.valueOf(accent)
            setTextColor(textHi)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (44 * dp).toInt()
            ).apply { topMargin = (8 * dp).toInt() }
            // Leaves without saving, so any edits held in `layout` are dropped.
            setOnClickListener { finish() }
        })

        scroll.addView(root)
        setContentView(scroll)
        DisplayLayoutHelper.applyInsetsPadding(scroll)

        // First build of the grid; it needs gridContainer, which exists only from this point on.
        refreshGrid()
    }

    /**
     * Recreates every row and cell button from scratch, so no view holds state that outlives a
     * change to `layout`.
     */
    private fun refreshGrid() {
        val theme = ThemeManager.loadTheme(this, mode)
        val dp = resources.displayMetrics.density
        gridContainer.removeAllViews()

        // Every cell gets the same fixed height; its width comes only from the weight below.
        val cellHeightPx = (56 * dp).toInt()

        for (row in 0 until layout.rows) {
            val rowLayout = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = (4 * dp).toInt() }
            }
            var col = 0
            // Walks the columns left to right; col jumps by each button's span instead of always
            // by one.
            while (col < layout.columns) {
                // Check if this cell is covered by an earlier button's span
                if (layout.coversCell(row, col)) {
                    col++
                    continue
                }

                val btn = layout.findButton(row, col)
                // The span is clamped to the columns left in the row. Example: with 5 columns, a
                // button at col 3 with colSpan 4 gets min(4, 2) = 2, so its weight is 2 and col
                // then becomes 5, ending the row. A cell with no button counts as span 1.
                val effectiveColSpan = minOf(btn?.colSpan ?: 1, layout.columns - col)
                val weight = effectiveColSpan.toFloat()

                val button = Button(this)
                // A cell with no button, or with a blank label, shows "+" as its text.
                val label = btn?.let { KeyLabels.keyLabel(it) }?.takeIf { !it.isBlank() } ?: "+"
                button.text = label
                button.textSize = 12f
                button.isAllCaps = false
                button.minWidth = 0; button.minHeight = 0

                // Style ids: 1 key, 2 special, 3 modifier, 4 action, 6 empty cell
                if (btn != null && btn.type != "empty") {
                    ThemeManager.applyKeyStyle(button, theme,
                        when (btn.appearance) {
                            "special" -> 2
                            "modifier" -> 3
                            "action" -> 4
                            else -> 1
                        })
                } else {
                    // Also reached for a button whose type is "empty", which is styled the same as
                    // a cell with no button.
                    ThemeManager.applyKeyStyle(button, theme, 6)
                }

                // Zero width with a weight equal to the span makes widths proportional: in a
                // 4-column row holding one span-2 button and two single cells, the wide button
                // takes half the row.
                button.layoutParams = LinearLayout.LayoutParams(
                    0, cellHeightPx, weight
                )

                val margin = (2 * dp).toInt()
                // Detach the original background before wrapping it
                val background = button.background
                button.background = null
                // The inset draws the styled background 2 dp inside every edge, which leaves a gap
                // between neighbouring keys without changing their weighted widths.
                button.background = InsetDrawable(
                    background, margin, margin, margin, margin
                )

                // For a spanning button, col is its starting column, the same anchor that the
                // result callback filters on.
                button.setOnClickListener(NewButtonClickListener(this, row, col))
                rowLayout.addView(button)
                // Stepping past the whole span keeps the row to one view per button.
                col += effectiveColSpan
            }
            gridContainer.addView(rowLayout)
        }
    }
}
