/*
 * Builds a single-choice list page from intent extras. It also defines showThemedPage, the themed
 * scrolling page that both this activity and NewBlankLayoutActivity draw into. onCreate gives
 * showThemedPage a callback that adds one row per option, each with a radio button and texts, then
 * a Cancel button. showThemedPage picks the colours, positions the window, adds the title, runs
 * the callback and only then sets the content view.
 */
package com.zendevo.keyboard

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.display.ActionClickListener
import app.display.DisplayLayoutHelper
import app.display.OverlayMode
import app.display.PickerResultClickListener
import app.display.ThemeColors
import app.display.ThemeManager

/**
 * Picks one entry of a list. Extras: "title", "options" (one row each), "subtitles" (parallel to
 * options, empty = none), "selected" (the marked row) and "mode_name" (colours). A row returns
 * RESULT_OK with [EXTRA_RESULT_POS] = its index; Cancel returns RESULT_CANCELED.
 */
class ListPickerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_RESULT_POS = "result_selected"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras give an empty title and no options, leaving only the title and Cancel on
        // the page.
        val title = intent?.getStringExtra("title") ?: ""
        val options = intent?.getStringArrayExtra("options") ?: emptyArray()
        // Left nullable; a missing array, or one shorter than options, gives those rows no
        // subtitle through getOrNull.
        val subtitles = intent?.getStringArrayExtra("subtitles")
        // -1 matches no index, so without a selected extra no row is marked.
        val selected = intent?.getIntExtra("selected", -1) ?: -1
        showThemedPage(title) { root, theme, dp ->
            options.forEachIndexed { index, option ->
                val row = LinearLayout(this).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(0, (8 * dp).toInt(), 0, (8 * dp).toInt())
                    isClickable = true
                    // The selected row is marked by its radio button and a card-coloured background.
                    if (index == selected) setBackgroundColor(theme.cardBackground)
                    // Row and RadioButton each get a listener because a clickable child takes its
                    // own clicks instead of passing them to the row; both carry the row index.
                    setOnClickListener(PickerResultClickListener(this@ListPickerActivity, index, 0))
                }
                row.addView(RadioButton(this).apply {
                    isChecked = index == selected
                    buttonTintList = ColorStateList.valueOf(theme.accent)
                    setOnClickListener(PickerResultClickListener(this@ListPickerActivity, index, 1))
                })
                val texts = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    // Width 0 with weight 1 gives the text column all the width the radio button
                    // leaves.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                }
                texts.addView(TextView(this).apply {
                    text = option
                    textSize = 16f
                    setTextColor(theme.primaryText)
                })
                val subtitle = subtitles?.getOrNull(index) ?: ""
                if (subtitle.isNotEmpty()) {
                    texts.addView(TextView(this).apply {
                        text = subtitle
                        textSize = 12f
                        setTextColor(theme.bodyText)
                    })
                }
                row.addView(texts)
                root.addView(row)
            }

            root.addView(Button(this).apply {
                text = "Cancel"
                textSize = 14f
                backgroundTintList = ColorStateList.valueOf(theme.accent)
                setTextColor(theme.primaryText)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (52 * dp).toInt()
                ).apply { topMargin = (16 * dp).toInt() }
                setOnClickListener(ActionClickListener(2, this@ListPickerActivity))
            })
        }
    }
}

/**
 * The page both pickers draw: placed on the right display, coloured from extra "mode_name" (an
 * unknown or missing name falls back to OVERLAY instead of throwing), a scrolling column with
 * [title] on top; [fill] adds the rest to the column.
 */
internal fun AppCompatActivity.showThemedPage(title: String, fill: (root: LinearLayout, theme: ThemeColors, dp: Float) -> Unit) {
    val mode = try {
        OverlayMode.valueOf(intent?.getStringExtra("mode_name") ?: "OVERLAY")
    } catch (e: Exception) {
        OverlayMode.OVERLAY
    }
    // The palette comes through ThemeManager's cache, so the page matches the keyboard's colours
    // for that mode.
    val theme = ThemeManager.loadTheme(this, mode)

    DisplayLayoutHelper.placeOnDisplay(this, Display.INVALID_DISPLAY)
    window.statusBarColor = theme.background
    window.navigationBarColor = theme.background
    // Every pixel size here is dp times a value; at density 3, 16 dp of padding is 48 px.
    val dp = resources.displayMetrics.density

    val scroll = ScrollView(this).apply { setBackgroundColor(theme.background) }
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding((16 * dp).toInt(), (16 * dp).toInt(), (16 * dp).toInt(), (16 * dp).toInt())
    }
    root.addView(TextView(this).apply {
        text = title
        textSize = 20f
        setTextColor(theme.primaryText)
        setPadding(0, 0, 0, (12 * dp).toInt())
    })
    // fill runs after the title is added, so its views always come below the title.
    fill(root, theme, dp)

    scroll.addView(root)
    setContentView(scroll)
    // Insets padding is applied after setContentView, once scroll is attached to the window.
    DisplayLayoutHelper.applyInsetsPadding(scroll)
}
