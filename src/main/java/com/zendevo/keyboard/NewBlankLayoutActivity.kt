/*
 * Builds a form page with three labelled fields, prefilled with Custom, 3 and 5, and a row of
 * Create and Cancel buttons, all drawn through showThemedPage. The field helper adds a label and
 * then its EditText to the column and returns the EditText, so the three inputs can be handed to
 * Create's listener.
 */
package com.zendevo.keyboard

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.display.ActionClickListener
import app.display.DialogResultClickListener

/**
 * Form for a blank custom layout: name, rows and columns. Create returns them as result_name,
 * result_rows and result_cols (DialogResultClickListener kind 0); Cancel returns RESULT_CANCELED.
 */
class NewBlankLayoutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showThemedPage("New Blank Layout") { root, theme, dp ->
            fun field(label: String, value: String, type: Int): EditText {
                root.addView(TextView(this).apply {
                    text = label
                    textSize = 12f
                    setTextColor(theme.bodyText)
                    setPadding(0, (8 * dp).toInt(), 0, 0)
                })
                // The EditText is added right after its label, so each label sits directly above
                // its field.
                return EditText(this).apply {
                    setText(value)
                    inputType = type
                    setTextColor(theme.primaryText)
                    setHintTextColor(theme.bodyText)
                }.also { root.addView(it) }
            }
            val nameInput = field("Name", "Custom", InputType.TYPE_CLASS_TEXT)
            val rowsInput = field("Rows (1-8)", "3", InputType.TYPE_CLASS_NUMBER)
            val colsInput = field("Columns (1-26)", "5", InputType.TYPE_CLASS_NUMBER)

            val buttons = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, (20 * dp).toInt(), 0, 0)
            }
            fun button(label: String, listener: android.view.View.OnClickListener) = Button(this).apply {
                text = label
                textSize = 14f
                backgroundTintList = ColorStateList.valueOf(theme.accent)
                setTextColor(theme.primaryText)
                // Width 0 and weight 1 split the row equally between the two buttons, each with 4
                // dp margins on both sides.
                layoutParams = LinearLayout.LayoutParams(0, (52 * dp).toInt(), 1f)
                    .apply { marginEnd = (4 * dp).toInt(); marginStart = (4 * dp).toInt() }
                setOnClickListener(listener)
            }.also { buttons.addView(it) }
            // Create is added first, so it sits at the start of the row.
            button("Create", DialogResultClickListener(nameInput, rowsInput, colsInput, this, 0))
            button("Cancel", ActionClickListener(3, this))
            // The button row goes in last, below the three fields.
            root.addView(buttons)
        }
    }
}
