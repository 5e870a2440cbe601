/*
 * Turns each keyboard layout model into a tab button and a hidden grid of key buttons, then wires
 * each key to the supplied action handler. Layouts come from the caller or, if it passes null,
 * from LayoutRepository, and a single theme from ThemeManager styles every tab and key. Tabs go
 * into tabBar and grids into contentArea in layout order. The returned entries pair each layout id
 * with its grid and tab so the caller can switch the visible layout later.
 */
package app.display

import android.app.Service
import android.graphics.drawable.InsetDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

/**
 * Builds keyboard layout views from loaded layout models.
 */
object KeyboardLayoutBuilder {

    /**
     * Returns one TabEntry per layout, in layout order, and appends views to tabBar and
     * contentArea as a side effect; an empty layout list adds nothing and yields an empty list.
     */
    fun buildButtons(
        service: Service,
        mode: OverlayMode,
        tabBar: ViewGroup,
        contentArea: ViewGroup,
        handler: KeyButtonActions,
        loadedLayouts: List<CustomLayout>?
    ): List<TabEntry> {
        // An empty list passed in is used as is and does not trigger a repository load.
        val layouts = loadedLayouts ?: LayoutRepository.loadLayouts(service, mode)
        if (layouts.isEmpty()) {
            return emptyList()
        }

        val theme = ThemeManager.loadTheme(service, mode)
        val resources = service.resources
        val density = resources.displayMetrics.density

        val newTabs = mutableListOf<TabEntry>()

        for (layout in layouts) {
            val tab = Button(service)
            tab.text = layout.name
            tab.textSize = 12f
            tab.isAllCaps = false
            val tabLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Sizes are in dp, converted to pixels with the screen density; at density 2.0 the 4
            // dp margin becomes 8 px.
            tabLp.marginEnd = (4 * density).toInt()
            tab.layoutParams = tabLp
            tab.setPadding((12 * density).toInt(), 0, (12 * density).toInt(), 0)
            ThemeManager.applyToggleStyle(theme, tab, false)
            tabBar.addView(tab)

            val layoutContent = LinearLayout(service).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Every grid starts hidden, so nothing is shown until the caller makes one
                // visible.
                visibility = View.GONE
                setPadding((2 * density).toInt(), (2 * density).toInt(),
                           (2 * density).toInt(), (2 * density).toInt())
            }

            val rows = layout.rows
            val columns = layout.columns

            for (row in 0 until rows) {
                val rowView = LinearLayout(service).apply {
                    orientation = LinearLayout.HORIZONTAL
                    // Height 0 with weight 1 gives every row an equal share of the grid's height.
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
                    )
                }

                var col = 0
                while (col < columns) {
                    // Cells that coversCell reports get no button of their own, and the loop moves
                    // to the next column.
                    if (layout.coversCell(row, col)) {
                        col++
                        continue
                    }

                    val btnConfig = layout.findButton(row, col)
                    // A span is clipped to the columns left in the row; with 4 columns, col 3 and
                    // span 3, the span becomes 1.
                    val span = (btnConfig?.span ?: 1).coerceAtMost(columns - col)

                    val button = Button(service).apply {
                        textSize = 14f
                        isAllCaps = false
                        minWidth = 0
                        minHeight = 0
                        setLineSpacing(0f, 0.9f)
                        // Width 0 with the span as weight makes a key's width proportional to its
                        // span, so a span-2 key is twice as wide as a span-1 key.
                        layoutParams = LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, span.toFloat()
                        )
                        // Cells with no config and keys of type "empty" become dimmed, disabled
                        // placeholders.
                        if (btnConfig == null || btnConfig.actionType == "empty") {
                            ThemeManager.applyKeyStyle(this, theme, 6)
                            isEnabled = false
                            alpha = 0.6f
                        } else {
                            // Any appearance other than the three listed gets style 1.
                            ThemeManager.applyKeyStyle(this, theme, when(btnConfig.appearance) {
                                "modifier" -> 3
                                "action" -> 4
                                "special" -> 2
                                else -> 1
                            })
                        }
                        text = if (btnConfig != null) {
                            val textColor = currentTextColor
                            val mainLabel = KeyLabels.keyLabel(btnConfig)
                            val shiftLabel = btnConfig.shiftLabel
                            // With a shift label, the key shows it on a first line at 70% size and
                            // the main label on a second line; otherwise it shows only the main
                            // label, or nothing if that is null.
                            if (!shiftLabel.isNullOrBlank()) {
                                SpannableStringBuilder().apply {
                                    append(shiftLabel)
                                    setSpan(
                                        RelativeSizeSpan(0.7f), 0, length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    // Keeps the RGB of the button's current text color and
                                    // replaces its alpha with 0x99, so the shift label is drawn
                                    // partly transparent.
                                    setSpan(
                                        ForegroundColorSpan((textColor and 0x00FFFFFF) or 0x99000000.toInt()),
                                        0, length,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    append("\n")
                                    append(mainLabel ?: "")
                                }
                            } else {
                                mainLabel ?: ""
                            }
                        } else {
                            ""
                        }
                        // The themed background is wrapped in a 1 dp InsetDrawable, leaving a
                        // small gap between neighbouring keys; the background is cleared first so
                        // the original drawable is detached from the button before being wrapped.
                        val inset = (1 * density).toInt()
                        val bg = background
                        background = null
                        background = InsetDrawable(bg, inset, inset, inset, inset)
                    }

                    // Any action type not listed below leaves the key styled and enabled but with
                    // no behaviour attached.
                    if (btnConfig != null && btnConfig.actionType != "empty") {
                        when (btnConfig.actionType) {
                            "shift_fn" -> {
                                val keyCode = btnConfig.keyCode
                                // A key code of 0 leaves the key without a handler.
                                if (keyCode != 0) {
                                    handler.attachShiftFunctionKey(button, keyCode)
                                }
                            }
                            "key" -> {
                                val keyCode = btnConfig.keyCode
                                if (keyCode != 0) {
                                    handler.attachRegularKey(button, keyCode, btnConfig.repeatable)
                                }
                            }
                            "modifier" -> {
                                val kc = btnConfig.keyCode
                                // Left and right variants map to the same label, and any other key
                                // code is labelled SHIFT.
                                val modLabel = when (kc) {
                                    KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT -> "CTRL"
                                    KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> "SHIFT"
                                    KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> "ALT"
                                    else -> "SHIFT"
                                }
                                handler.attachModifierKey(button, kc, modLabel)
                            }
                            "caps_lock" -> {
                                handler.attachCapsLock(button)
                            }
                            "combo" -> {
                                // Combo and text keys share SequenceClickListener and differ only
                                // in the third argument, 0 or 1.
                                button.setOnClickListener(SequenceClickListener(btnConfig, handler, 0))
                            }
                            "text" -> {
                                button.setOnClickListener(SequenceClickListener(btnConfig, handler, 1))
                            }
                            "mouse_click" -> {
                                handler.attachMouseClick(button, btnConfig.mouseButton)
                            }
                        }
                    }

                    rowView.addView(button)
                    // Advancing by the clipped span skips the columns this key occupies.
                    col += span
                }

                layoutContent.addView(rowView)
            }

            contentArea.addView(layoutContent)
            // The TabEntry keeps the grid and tab views so the caller can later toggle visibility
            // by layout id.
            newTabs.add(TabEntry(layout.id, layoutContent, tab))
        }

        return newTabs
    }
}
