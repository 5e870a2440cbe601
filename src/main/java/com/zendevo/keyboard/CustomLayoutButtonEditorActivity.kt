/*
 * Edits one cell button of a custom keyboard layout: it reads the row, column, width limit, mode
 * and an optional JSON button from the launching intent, builds a themed form in code, and returns
 * the edited button as JSON. Each selector button opens ListPickerActivity through one shared
 * launcher. pendingTarget records which picker is open so that the result callback knows which
 * index field to update, and then the labels and field visibility are refreshed. onCreate first
 * seeds the form from the parsed button, then overwrites it with any saved instance state, and
 * only then refreshes the views and attaches the radio listener. save() turns the checked action
 * type and the fields into a new CustomButton and returns RESULT_OK, while Cancel finishes without
 * setting a result.
 */
package com.zendevo.keyboard

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.InputType
import android.view.Display
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import app.display.ThemeManager
import app.display.ButtonEditorActionListener
import app.display.CustomButton
import app.display.DisplayLayoutHelper
import app.display.KeyLabels
import app.display.LayoutRepository
import app.display.OverlayMode
import app.display.ThemeColors

import org.json.JSONObject

/**
 * Holds the editing state in plain fields, so the picker callback, save() and onSaveInstanceState
 * all read and write the same values.
 */
class CustomLayoutButtonEditorActivity : AppCompatActivity() {
    /**
     * Row and column are zero-based: the title shows them plus one, so row 0 is shown as "row 1".
     */
    @JvmField var row = 0
    @JvmField var col = 0
    /**
     * The largest width the width picker offers. onCreate clamps it to at least 1, so the picker
     * list is never empty.
     */
    @JvmField var maxWidth = 1
    lateinit var mode: OverlayMode
    /**
     * Null when the cell is new or its JSON failed to parse. save() replaces it with the button it
     * builds.
     */
    var button: CustomButton? = null
    lateinit var launcher: ActivityResultLauncher<Intent>
    /**
     * Names the open picker: 0 modifier, 1 key, 2 width, 3 appearance, 4 mouse button. It is saved
     * across recreation so that a result arriving afterwards still lands in the right field.
     */
    var pendingTarget = 0

    /**
     * Stores the target before launching, because the single launcher callback has no other way to
     * tell which selector asked. The current index is passed so the picker can mark the existing
     * choice.
     */
    fun openListPicker(target: Int, title: String, options: List<String>, currentIndex: Int) {
        pendingTarget = target
        val intent = Intent(this, ListPickerActivity::class.java).apply {
            putExtra("title", title)
            putExtra("options", options.toTypedArray())
            putExtra("selected", currentIndex)
            putExtra("mode_name", mode.name)
        }
        launcher.launch(intent)
    }

    // Current picker selections.
    @JvmField var modifierCode = 0
    /**
     * An index into keyList, not a key code. save() turns it into a key code.
     */
    @JvmField var keyIndex = 0
    /**
     * A cell count starting at 1, while the width picker works with zero-based positions, so the
     * two differ by one.
     */
    @JvmField var width = 1
    /**
     * An index into CustomButton.MODIFIER_TYPES. save() stores the type string at that index, not
     * the number.
     */
    @JvmField var appearanceIndex = 0
    /**
     * An index into mouseOptions, stored unchanged as the button's mouseButton value.
     */
    @JvmField var buttonIndex = 0

    // Modifier / mouse-button choices; the picked index is what gets stored.
    @JvmField val modifierOptions: List<String> = listOf("Shift", "Ctrl", "Alt")
    @JvmField val mouseOptions: List<String> = listOf("Left click", "Right click", "Middle click")

    lateinit var modeGroup: RadioGroup
    lateinit var emptyRadio: RadioButton
    lateinit var keyRadio: RadioButton
    lateinit var comboRadio: RadioButton
    lateinit var textRadio: RadioButton
    lateinit var modifierRadio: RadioButton
    lateinit var capsLockRadio: RadioButton
    lateinit var shiftFnRadio: RadioButton
    lateinit var mouseRadio: RadioButton
    lateinit var modifierLabel: TextView
    lateinit var modifierButton: Button
    lateinit var keyLabel: TextView
    lateinit var keyButton: Button
    lateinit var shiftBox: CheckBox
    lateinit var ctrlBox: CheckBox
    lateinit var altBox: CheckBox
    lateinit var modifiersLayout: LinearLayout
    lateinit var textLayout: LinearLayout
    lateinit var textEdit: EditText
    lateinit var delayEdit: EditText
    lateinit var widthButton: Button
    lateinit var appearanceLabel: TextView
    lateinit var appearanceButton: Button
    lateinit var labelEdit: EditText
    lateinit var shiftLabelView: TextView
    lateinit var shiftLabelEdit: EditText
    lateinit var repeatBox: CheckBox
    lateinit var mouseLabel: TextView
    lateinit var mouseButton: Button

    /** Builds a full-width selector button that runs [onClick] when tapped. */
    fun createSelectorButton(
        density: Float, tc: ThemeColors, onClick: () -> Unit
    ): Button = Button(this).apply {
        textSize = 14f
        isAllCaps = false
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        setTextColor(tc.textPrimary)
        backgroundTintList = ColorStateList.valueOf(tc.btnNormal)
        // Converts dp to pixels. With a density of 2.0, the 12 dp side padding becomes 24 px and
        // the 48 dp height becomes 96 px.
        val hp = (12 * density).toInt()
        setPadding(hp, 0, hp, 0)
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (48 * density).toInt()
        ).apply { topMargin = (4 * density).toInt() }
        setOnClickListener { onClick() }
    }

    /** Refreshes every selector button's label text from current values. */
    fun refreshButtonLabels() {
        // getOrElse keeps the label readable when modifierCode is outside 0..2, such as a -1 from
        // a picker that returned no position.
        modifierButton.text = "Modifier: ${modifierOptions.getOrElse(modifierCode) { "Shift" }}"
        // getOrNull means an out-of-range keyIndex shows "(none)" instead of throwing.
        val entry = keyList.getOrNull(keyIndex)
        keyButton.text = "Key: ${entry?.label ?: "(none)"}"
        // Pluralises the count: width 1 reads "1 cell" and width 3 reads "3 cells".
        widthButton.text = "Width: $width cell${if (width == 1) "" else "s"}"
        // An out-of-range appearanceIndex is shown as the "normal" category, the same fallback
        // save() uses.
        val realKey = CustomButton.MODIFIER_TYPES.getOrNull(appearanceIndex) ?: "normal"
        appearanceButton.text = "Appearance: ${LayoutRepository.categoryLabel(realKey)}"
        mouseButton.text = "Button: ${mouseOptions.getOrElse(buttonIndex) { "Left click" }}"
    }

    /** Shows only the fields that the current action type uses. */
    fun refreshVisibility() {
        // Three action types share one key picker: single key, shortcut and Shift + key.
        keyLabel.visibility = if (keyRadio.isChecked || comboRadio.isChecked || shiftFnRadio.isChecked) View.VISIBLE else View.GONE
        keyButton.visibility = keyLabel.visibility
        // The modifier checkboxes are shown only for a shortcut. save() still records whichever
        // boxes are checked.
        modifiersLayout.visibility = if (comboRadio.isChecked) View.VISIBLE else View.GONE
        textLayout.visibility = if (textRadio.isChecked) View.VISIBLE else View.GONE
        // An empty cell has no appearance choice, but save() still writes the selected appearance.
        appearanceLabel.visibility = if (!emptyRadio.isChecked) View.VISIBLE else View.GONE
        appearanceButton.visibility = appearanceLabel.visibility
        modifierLabel.visibility = if (modifierRadio.isChecked) View.VISIBLE else View.GONE
        modifierButton.visibility = modifierLabel.visibility
        // Only a single key can repeat, and save() also forces repeatable to false for every other
        // type.
        repeatBox.visibility = if (keyRadio.isChecked) View.VISIBLE else View.GONE
        mouseLabel.visibility = if (mouseRadio.isChecked) View.VISIBLE else View.GONE
        mouseButton.visibility = mouseLabel.visibility
        // The shift label is hidden for empty cells, and save() blanks it for them too.
        shiftLabelView.visibility = if (emptyRadio.isChecked) View.GONE else View.VISIBLE
        shiftLabelEdit.visibility = shiftLabelView.visibility
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe calls and elvis defaults let the activity start even when an extra is missing,
        // with row and column falling back to 0.
        row = intent?.getIntExtra("row", 0) ?: 0
        col = intent?.getIntExtra("col", 0) ?: 0
        val rawMax = intent?.getIntExtra("max_width", 1) ?: 1
        // Turns a zero or negative limit into 1, so the width picker always has at least "1 cell".
        maxWidth = if (rawMax < 1) 1 else rawMax
        val modeName = intent?.getStringExtra("mode_name") ?: "OVERLAY"
        // valueOf throws for a name that isn't an OverlayMode constant, so an unknown mode name
        // falls back to OVERLAY.
        mode = try {
            OverlayMode.valueOf(modeName)
        } catch (e: Exception) {
            OverlayMode.OVERLAY
        }

        val json = intent?.getStringExtra("button_json")
        // A null or blank extra means a new button. A JSON parse error also gives null, so the
        // form opens as an empty cell.
        button = if (json == null || json.isBlank()) null else {
            try {
                val o = JSONObject(json)
                val arr = o.optJSONArray("modifiers")
                // Reads the modifiers array into a list of Ints. optInt gives 0 for entries that
                // aren't numbers, and a missing array gives an empty list.
                val mods = arr?.let { a -> (0 until a.length()).map { a.optInt(it) } } ?: emptyList()
                CustomButton(
                    o.optInt("row", row),
                    o.optInt("col", col),
                    o.optInt("width", 1),
                    o.optDouble("widthF", o.optInt("width", 1).toDouble()).toFloat(),
                    o.optString("actionType", "empty"),
                    o.optInt("keyCode", 0),
                    mods,
                    o.optString("text", ""),
                    o.optInt("delayMs", 50),
                    o.optString("label", ""),
                    o.optString("shiftLabel", ""),
                    o.optString("appearance", "normal"),
                    o.optBoolean("repeatable", false),
                    o.optInt("mouseButton", 0)
                )
            } catch (e: Exception) {
                null
            }
        }

        // Registered in onCreate, because an activity must register for results before it reaches
        // the STARTED state.
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult
            val data = result.data ?: return@registerForActivityResult
            // The chosen position, or -1 when the picker returned none.
            val idx = data.getIntExtra(ListPickerActivity.EXTRA_RESULT_POS, -1)

            when (pendingTarget) {
                0 -> { modifierCode = idx }
                1 -> { keyIndex = idx }
                // The width list starts at "1 cell", so position 0 means width 1 and position 2
                // means width 3.
                2 -> { width = idx + 1 }
                3 -> { appearanceIndex = idx }
                4 -> { buttonIndex = idx }
            }
            // Both refreshes run after every pick so the selector labels show the new choice at
            // once.
            refreshButtonLabels()
            refreshVisibility()
        }

        DisplayLayoutHelper.placeOnDisplay(this, Display.INVALID_DISPLAY)

        // The colours depend on the mode read above, so mode must be set before this line.
        val tc = ThemeManager.loadTheme(this, mode)
        val btnNormal = tc.btnNormal
        val bgColor   = tc.bg
        val textHint  = tc.textHint
        val textPrimary = tc.textPrimary

        // Painting the status and navigation bars in the page background makes the form run edge
        // to edge in one colour.
        window.statusBarColor = bgColor
        window.navigationBarColor = bgColor

        val density = resources.displayMetrics.density
        val scroll = ScrollView(this).apply {
            setBackgroundColor(bgColor)
            // Stretches the form to at least the height of the screen when its content is shorter.
            isFillViewport = true
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val hp = (20 * density).toInt()
            val vp = (16 * density).toInt()
            setPadding(hp, vp, hp, vp)
        }

        layout.addView(TextView(this).apply {
            text = "Button (row ${row + 1}, col ${col + 1})"
            textSize = 20f
            setTextColor(textPrimary)
            setPadding(0, 0, 0, (16 * density).toInt())
        })

        // The order in which radios are added matters: onSaveInstanceState stores the checked
        // radio's child index, and the restore step looks it up again with getChildAt, so
        // reordering changes which type is restored.
        modeGroup = RadioGroup(this).apply { orientation = LinearLayout.VERTICAL }
        emptyRadio = RadioButton(this).apply { text = "Empty (no action)"; setTextColor(textPrimary) }
        keyRadio = RadioButton(this).apply { text = "Single key"; setTextColor(textPrimary) }
        comboRadio = RadioButton(this).apply { text = "Shortcut (modifiers + key)"; setTextColor(textPrimary) }
        textRadio = RadioButton(this).apply { text = "Type a string of text"; setTextColor(textPrimary) }
        modifierRadio = RadioButton(this).apply { text = "Modifier key (Shift / Ctrl / Alt)"; setTextColor(textPrimary) }
        capsLockRadio = RadioButton(this).apply { text = "Caps Lock"; setTextColor(textPrimary) }
        shiftFnRadio = RadioButton(this).apply { text = "Shift + key (e.g. F-key second function)"; setTextColor(textPrimary) }
        mouseRadio = RadioButton(this).apply { text = "Mouse click (overlay only)"; setTextColor(textPrimary) }
        modeGroup.addView(emptyRadio)
        modeGroup.addView(keyRadio)
        modeGroup.addView(comboRadio)
        modeGroup.addView(textRadio)
        modeGroup.addView(modifierRadio)
        modeGroup.addView(capsLockRadio)
        modeGroup.addView(shiftFnRadio)
        modeGroup.addView(mouseRadio)

        layout.addView(modeGroup)

        // A shared section heading with 12 dp of space above it.
        fun sectionLabel(text: String): TextView = TextView(this).apply {
            this.text = text
            setTextColor(textHint)
            setPadding(0, (12 * density).toInt(), 0, 0)
        }

        modifierLabel = sectionLabel("Modifier")
        modifierButton = createSelectorButton(density, tc) {
            // Target 0 matches the branch in the launcher callback that writes modifierCode.
            openListPicker(0, "Choose modifier", modifierOptions, modifierCode)
        }
        layout.addView(modifierLabel)
        layout.addView(modifierButton)

        keyLabel = sectionLabel("Key")
        keyButton = createSelectorButton(density, tc) {
            // The options are keyList's labels in list order, so the picked position is a valid
            // keyIndex.
            openListPicker(1, "Choose key", keyList.map { it.label }, keyIndex)
        }
        layout.addView(keyLabel)
        layout.addView(keyButton)

        modifiersLayout = LinearLayout(this)
        modifiersLayout.orientation = LinearLayout.VERTICAL
        modifiersLayout.setPadding(0, (12 * density).toInt(), 0, 0)
        val modifiersTitle = TextView(this).apply { text = "Modifiers"; setTextColor(textHint) }
        shiftBox = CheckBox(this).apply { text = "Shift"; setTextColor(textPrimary) }
        ctrlBox = CheckBox(this).apply { text = "Ctrl"; setTextColor(textPrimary) }
        altBox = CheckBox(this).apply { text = "Alt"; setTextColor(textPrimary) }
        modifiersLayout.addView(modifiersTitle)
        modifiersLayout.addView(shiftBox)
        modifiersLayout.addView(ctrlBox)
        modifiersLayout.addView(altBox)
        layout.addView(modifiersLayout)

        textLayout = LinearLayout(this)
        textLayout.orientation = LinearLayout.VERTICAL
        textLayout.setPadding(0, (12 * density).toInt(), 0, 0)
        textEdit = EditText(this).apply {
            hint = "Text to type (e.g. hello)"
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(textPrimary)
            setHintTextColor(textHint)
        }
        delayEdit = EditText(this).apply {
            hint = "Delay between characters (ms, e.g. 50)"
            inputType = InputType.TYPE_CLASS_NUMBER
            setTextColor(textPrimary)
            setHintTextColor(textHint)
        }
        textLayout.addView(textEdit)
        textLayout.addView(delayEdit)
        layout.addView(textLayout)

        layout.addView(sectionLabel("Button width"))
        widthButton = createSelectorButton(density, tc) {
            // With maxWidth 3 the options are "1 cell", "2 cells", "3 cells", and the current
            // width 2 preselects position 1.
            openListPicker(2, "Width (max $maxWidth)", (1..maxWidth).map { "$it cell${if (it == 1) "" else "s"}" }, width - 1)
        }
        layout.addView(widthButton)

        appearanceLabel = sectionLabel("Appearance")
        appearanceButton = createSelectorButton(density, tc) {
            // The options follow MODIFIER_TYPES order, so the picked position is an index into
            // that list.
            openListPicker(3, "Appearance", CustomButton.MODIFIER_TYPES.map { LayoutRepository.categoryLabel(it) }, appearanceIndex)
        }
        layout.addView(appearanceLabel)
        layout.addView(appearanceButton)

        mouseLabel = sectionLabel("Mouse button")
        mouseButton = createSelectorButton(density, tc) {
            openListPicker(4, "Mouse button", mouseOptions, buttonIndex)
        }
        layout.addView(mouseLabel)
        layout.addView(mouseButton)

        layout.addView(sectionLabel("Label (optional — overrides the auto label)"))
        labelEdit = EditText(this).apply {
            hint = "Leave blank to auto"
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(textPrimary)
            setHintTextColor(textHint)
        }
        layout.addView(labelEdit)

        shiftLabelView = sectionLabel("Shift label (optional — shown small on top of main label)")
        shiftLabelEdit = EditText(this).apply {
            hint = "e.g. ! @ # for number keys"
            inputType = InputType.TYPE_CLASS_TEXT
            setTextColor(textPrimary)
            setHintTextColor(textHint)
        }
        layout.addView(shiftLabelView)
        layout.addView(shiftLabelEdit)

        repeatBox = CheckBox(this).apply {
            text = "Auto-repeat when held"
            setTextColor(textPrimary)
            setPadding(0, (12 * density).toInt(), 0, 0)
        }
        layout.addView(repeatBox)

        val buttonRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(0, (20 * density).toInt(), 0, 0)
        }
        // Each of the three buttons has 0 width and weight 1, so they split the row equally, with
        // gap margins between them.
        val btnH = (52 * density).toInt()
        val gap   = (4 * density).toInt()
        buttonRow.addView(Button(this).apply {
            text = "Save"
            textSize = 14f
            backgroundTintList = ColorStateList.valueOf(btnNormal)
            setTextColor(textPrimary)
            layoutParams = LinearLayout.LayoutParams(0, btnH, 1f).apply { marginEnd = gap }
            setOnClickListener { save() }
        })
        buttonRow.addView(Button(this).apply {
            text = "Clear"
            textSize = 14f
            backgroundTintList = ColorStateList.valueOf(btnNormal)
            setTextColor(textPrimary)
            layoutParams = LinearLayout.LayoutParams(0, btnH, 1f).apply {
                marginStart = gap
                marginEnd   = gap
            }
            setOnClickListener { clearAndFinish() }
        })
        buttonRow.addView(Button(this).apply {
            text = "Cancel"
            textSize = 14f
            backgroundTintList = ColorStateList.valueOf(btnNormal)
            setTextColor(textPrimary)
            layoutParams = LinearLayout.LayoutParams(0, btnH, 1f).apply { marginStart = gap }
            setOnClickListener { finish() }
        })
        layout.addView(buttonRow)

        scroll.addView(layout)
        // The scroll view becomes the content view before the inset padding is applied to it.
        setContentView(scroll)

        // Pad the scroll view for the system bar insets.
        DisplayLayoutHelper.applyInsetsPadding(scroll)

        // Maps the stored action type string to its radio. A missing button or an unknown type
        // checks Empty.
        when (button?.actionType ?: "empty") {
            "key" -> keyRadio.isChecked = true
            "combo" -> comboRadio.isChecked = true
            "text" -> textRadio.isChecked = true
            "modifier" -> modifierRadio.isChecked = true
            "caps_lock" -> capsLockRadio.isChecked = true
            "shift_fn" -> shiftFnRadio.isChecked = true
            "mouse_click" -> mouseRadio.isChecked = true
            else -> emptyRadio.isChecked = true
        }
        // Seed the pickers and fields from the stored button.
        keyIndex = keyList.indexOfFirst { it.keyCode == (button?.keyCode ?: 0) }.coerceAtLeast(0)
        // A left or a right modifier code checks the box. The comparison with true turns a null
        // button into false.
        shiftBox.isChecked = button?.modifiers?.any { it == KeyEvent.KEYCODE_SHIFT_LEFT || it == KeyEvent.KEYCODE_SHIFT_RIGHT } == true
        ctrlBox.isChecked = button?.modifiers?.any { it == KeyEvent.KEYCODE_CTRL_LEFT || it == KeyEvent.KEYCODE_CTRL_RIGHT } == true
        altBox.isChecked = button?.modifiers?.any { it == KeyEvent.KEYCODE_ALT_LEFT || it == KeyEvent.KEYCODE_ALT_RIGHT } == true
        textEdit.setText(button?.text ?: "")
        // A missing button gets the same 50 ms default that save() uses for an unreadable delay.
        delayEdit.setText((button?.delayMs ?: 50).toString())
        labelEdit.setText(button?.label ?: "")
        shiftLabelEdit.setText(button?.shiftLabel ?: "")
        repeatBox.isChecked = button?.repeatable == true

        // Width/mouseButton/appearance default to 1 / 0 (Left click) / "normal" when the button
        // is new or its JSON omits them.
        width = (button?.width ?: 1).coerceIn(1, maxWidth)
        // Keeps the index within the three mouse options, so an unexpected value such as 5 becomes
        // 2.
        buttonIndex = (button?.mouseButton ?: 0).coerceIn(0, mouseOptions.size - 1)
        // indexOf returns -1 for an appearance not in MODIFIER_TYPES, and coerceAtLeast turns that
        // into 0.
        appearanceIndex = CustomButton.MODIFIER_TYPES.indexOf(button?.appearance ?: "normal").coerceAtLeast(0)

        // Seed the modifier picker from the action type + stored key code.
        if (button?.actionType == "modifier") {
            // The left and right codes map to the same choice, and save() writes back the
            // left-hand code.
            modifierCode = when (button?.keyCode) {
                KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> 0
                KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT -> 1
                KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT -> 2
                else -> 0
            }
        }

        // A recreated editor goes on with its picks, the picker that is open, the action type and
        // the fields as they were (the views have no ids, so they keep no state of their own).
        savedInstanceState?.getIntArray("picks")?.let {
            // The positions in the array must match the intArrayOf order in onSaveInstanceState.
            // Restoring runs after seeding, so it wins over the intent's button.
            pendingTarget = it[0]; modifierCode = it[1]; keyIndex = it[2]; width = it[3]; appearanceIndex = it[4]; buttonIndex = it[5]
            (modeGroup.getChildAt(it[6]) as RadioButton).isChecked = true
        }
        // The checkboxes are restored by position, so checkBoxes must keep the order they were
        // saved in.
        savedInstanceState?.getBooleanArray("boxes")?.forEachIndexed { i, checked -> checkBoxes[i].isChecked = checked }
        savedInstanceState?.getStringArray("fields")?.forEachIndexed { i, text -> textFields[i].setText(text) }

        // Runs after restoring, so the labels and visibility reflect the restored picks and the
        // restored action type.
        refreshButtonLabels()
        refreshVisibility()
        // From here on, any change of action type re-runs refreshVisibility.
        modeGroup.setOnCheckedChangeListener { _, _ -> refreshVisibility() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Turns the checked radio's id into its child index, the form the restore step expects.
        val checkedType = modeGroup.indexOfChild(modeGroup.findViewById(modeGroup.checkedRadioButtonId))
        // Saves pendingTarget with the picks, so a picker result that arrives after recreation is
        // still routed correctly.
        outState.putIntArray("picks", intArrayOf(pendingTarget, modifierCode, keyIndex, width, appearanceIndex, buttonIndex, checkedType))
        outState.putBooleanArray("boxes", checkBoxes.map { it.isChecked }.toBooleanArray())
        outState.putStringArray("fields", textFields.map { it.text.toString() }.toTypedArray())
    }

    /**
     * Each getter builds a new list on every call. Saving and restoring both depend on this
     * element order.
     */
    val checkBoxes get() = listOf(shiftBox, ctrlBox, altBox, repeatBox)
    val textFields get() = listOf(textEdit, delayEdit, labelEdit, shiftLabelEdit)

    /** Empties the cell: on result_cleared the layout editor drops the button at the cell it opened. */
    fun clearAndFinish() = ButtonEditorActionListener(this, 1).onClick(null)

    /**
     * A getter, so KeyLabels.keyList is read on every access rather than captured once.
     */
    val keyList get() = KeyLabels.keyList

    /**
     * Builds the final button from the form and returns it. The Save button is the only caller
     * shown.
     */
    fun save() {
        // The RadioGroup keeps only one radio checked, so the order of these checks doesn't change
        // the result.
        val type = when {
            capsLockRadio.isChecked -> "caps_lock"
            modifierRadio.isChecked -> "modifier"
            shiftFnRadio.isChecked -> "shift_fn"
            keyRadio.isChecked -> "key"
            textRadio.isChecked -> "text"
            comboRadio.isChecked -> "combo"
            mouseRadio.isChecked -> "mouse_click"
            else -> "empty"
        }
        // `keyCode` is only set for the types that use it:
        // - "key", "shift_fn", "combo": the picked key
        // - "modifier": the left-hand key code of the picked modifier
        // - everything else: 0
        val keyCode = when (type) {
            "key", "shift_fn", "combo" -> keyList.getOrElse(keyIndex) { keyList[0] }.keyCode
            "modifier" -> when (modifierCode) {
                // Only left-hand codes are written, so a button stored with a right-hand Shift
                // comes back with the left-hand code after one save.
                0 -> KeyEvent.KEYCODE_SHIFT_LEFT
                1 -> KeyEvent.KEYCODE_CTRL_LEFT
                2 -> KeyEvent.KEYCODE_ALT_LEFT
                else -> 0
            }
            else -> 0
        }
        // A checked box stores the left-hand key code of its modifier.
        val modifiers = ArrayList<Int>().apply {
            // The boxes are read whatever the action type is. With Shift and Ctrl checked, the
            // list is [SHIFT_LEFT, CTRL_LEFT].
            if (shiftBox.isChecked) add(KeyEvent.KEYCODE_SHIFT_LEFT)
            if (ctrlBox.isChecked) add(KeyEvent.KEYCODE_CTRL_LEFT)
            if (altBox.isChecked) add(KeyEvent.KEYCODE_ALT_LEFT)
        }
        // Fields that the chosen type doesn't use are reset: text is blanked, repeatable is false
        // and the mouse button is 0. An unreadable delay becomes 50.
        button = CustomButton(
            row = row,
            col = col,
            width = width,
            widthF = width.toFloat(),
            actionType = type,
            keyCode = keyCode,
            modifiers = modifiers,
            text = if (type == "text") textEdit.text.toString() else "",
            delayMs = delayEdit.text.toString().toIntOrNull() ?: 50,
            label = labelEdit.text.toString().trim(),
            shiftLabel = if (type == "empty") "" else shiftLabelEdit.text.toString().trim(),
            appearance = CustomButton.MODIFIER_TYPES.getOrNull(appearanceIndex) ?: "normal",
            repeatable = type == "key" && repeatBox.isChecked,
            mouseButton = if (type == "mouse_click") buttonIndex else 0
        )
        // The result carries the row and column next to the JSON, so the caller can place the
        // button without parsing it first.
        val data = Intent()
            .putExtra("row", row)
            .putExtra("col", col)
            .putExtra("button_json", button!!.toJsonString())
        // Without RESULT_OK the caller would treat the result as a cancel. Cancel relies on that
        // by calling only finish().
        setResult(RESULT_OK, data)
        finish()
    }
}
