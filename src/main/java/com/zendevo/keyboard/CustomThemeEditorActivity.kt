/*
 * Edits the role-to-color map of a custom theme. onCreate either loads an existing theme by
 * theme_id into `colors`, or starts a new id over the default colors and opens the preset picker;
 * any saved instance state is then restored on top. populateRoleList draws one row per role from
 * `colors`. Tapping a row records pendingRoleKey and launches ColorPickerActivity, whose result
 * sets that single role, while importing a preset replaces the whole map. Both launchers redraw
 * the list afterwards, because each row captures its color when it is drawn.
 */
package com.zendevo.keyboard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.display.CustomTheme
import app.display.DisplayLayoutHelper
import app.display.LayoutRepository
import app.display.OverlayMode
import app.display.Theme
import app.display.ThemeColors
import app.display.ThemeEditorClickListener
import app.display.ThemeManager
import app.display.ThemeStorage

class CustomThemeEditorActivity : AppCompatActivity() {

    /** Role key currently being edited (set before launching ColorPickerActivity). */
    @JvmField var pendingRoleKey: String? = null

    // ── Result launchers ─────────────────────────────────────────────────────

    /** Handles the result of a ListPickerActivity (used for importing presets). */
    private val importLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val data = result.data ?: return@registerForActivityResult
        val pos  = data.getIntExtra(ListPickerActivity.EXTRA_RESULT_POS, -1)
        // A cancelled pick (-1) or an index outside the list is ignored. Indices refer to the
        // loadThemes list that openImportPicker passed to the picker.
        val preset = LayoutRepository.loadThemes(this).getOrNull(pos) ?: return@registerForActivityResult
        // Replaces every role color with the preset's; the name field and themeId are left alone,
        // so importing never renames the theme being edited or changes its id.
        applyThemeColors(preset)
        // Redrawn so the swatches, hex text and click handlers pick up the new colors.
        populateRoleList()
        Toast.makeText(this, "Imported \"${preset.displayName}\"", Toast.LENGTH_SHORT).show()
    }

    /** Handles the result of a ColorPickerActivity (used for editing colors). */
    private val colorPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        val data = result.data ?: return@registerForActivityResult
        // The role set by openColorPicker, kept across recreation. A result with no pending role
        // is dropped.
        val role = pendingRoleKey ?: return@registerForActivityResult
        val picked = ColorPickerActivity.extractColor(data) ?: return@registerForActivityResult
        // Only this role changes. pendingRoleKey is not cleared, so it still names this role until
        // openColorPicker sets another.
        colors[role] = picked
        populateRoleList()
    }

    /** Mutable map of role key → ARGB color. */
    @JvmField val colors = LinkedHashMap<String, Int>()

    /**
     * Set in onCreate to the stored id when editing, or to custom_ plus the current time in
     * milliseconds for a new theme, and carried through saved state.
     */
    @JvmField var themeId = ""
    lateinit var nameInput: EditText
    private lateinit var rolesContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DisplayLayoutHelper.placeOnDisplay(this, Display.INVALID_DISPLAY)

        val id = intent?.getStringExtra("theme_id")
        if (id != null) {
            // Edit existing custom theme
            val theme = ThemeStorage.findTheme(this, id) ?: run {
                Toast.makeText(this, "Theme not found.", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
            themeId = theme.id
            // Defaults go in first, so any role the stored theme lacks still has a color.
            colors.putAll(ThemeColors.colors)
            val resolved = theme.toTheme()
            if (resolved.hasKeysWithoutBackground()) {
                // Role keys stored directly: load each color by its own key
                for (key in ThemeColors.colorKeys) {
                    // Only keys that the theme actually stores overwrite the defaults.
                    theme.colors[key]?.let { colors[key] = it }
                }
                // When the theme has no specialAccent, its dpadAccent value is used for that role;
                // if it has neither, the default stays.
                if (!theme.colors.containsKey("specialAccent")) {
                    theme.colors["dpadAccent"]?.let { colors["specialAccent"] = it }
                }
            } else {
                // applyThemeColors clears the map first, so in this branch the defaults put in
                // above are replaced by the roles resolved from the theme.
                applyThemeColors(resolved)
            }
            showEditor(theme.displayName)
        } else {
            // Create new custom theme — start with defaults
            themeId = "custom_${System.currentTimeMillis()}"
            colors.putAll(ThemeColors.colors)
            showEditor("My Theme")

            // Auto-open import picker on first creation
            if (savedInstanceState == null) window.decorView.post {
                openImportPicker()
            }
        }
        // A recreated editor goes on with the id, name, colors and pending role it had.
        if (savedInstanceState != null) {
            // These values override whatever the intent branch just loaded, so unsaved edits
            // survive recreation; a missing theme_id keeps the id computed above.
            themeId = savedInstanceState.getString("theme_id", themeId)
            pendingRoleKey = savedInstanceState.getString("pending_role")
            // A missing name yields null, which leaves the field empty.
            nameInput.setText(savedInstanceState.getString("name"))
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            (savedInstanceState.getSerializable("colors") as? Map<String, Int>)?.let { colors.clear(); colors.putAll(it) }
            // Needed because showEditor drew the list before these colors were restored.
            populateRoleList()
        }
    }

    /**
     * The keys written here are the ones onCreate reads back: theme_id, pending_role, name and
     * colors.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("theme_id", themeId)
        outState.putString("pending_role", pendingRoleKey)
        outState.putString("name", nameInput.text.toString())
        outState.putSerializable("colors", colors)
    }

    /**
     * Clearing first drops any role that roleColors does not return; populateRoleList then shows
     * that role with its default color, or gray if it has none.
     */
    fun applyThemeColors(theme: Theme) {
        colors.clear()
        colors.putAll(ThemeManager.roleColors(theme))
    }

    /**
     * Builds the whole screen, sets it as the content and draws the role list. It must run before
     * populateRoleList or the restore block, because it is what initializes nameInput and
     * rolesContainer.
     */
    private fun showEditor(name: String) {
        val dp = resources.displayMetrics.density
        val scroll = ScrollView(this).apply {
            setBackgroundColor(Color.parseColor("#1E1E2E"))
        }
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                (16 * dp).toInt(), (16 * dp).toInt(),
                (16 * dp).toInt(), (16 * dp).toInt()
            )
        }

        root.addView(TextView(this).apply {
            text = "Edit Custom Theme"
            textSize = 20f
            setTextColor(Color.WHITE)
            setPadding(0, 0, 0, (12 * dp).toInt())
        })

        nameInput = EditText(this).apply {
            setText(name)
            hint = "Theme name"
            inputType = android.text.InputType.TYPE_CLASS_TEXT
            setTextColor(Color.WHITE)
            setHintTextColor(Color.parseColor("#808090"))
        }
        root.addView(nameInput)

        // Import button
        root.addView(Button(this).apply {
            text = "Import preset…"
            textSize = 14f; isAllCaps = false
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#3D5C4A"))
            setTextColor(Color.WHITE)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (44 * dp).toInt()
            ).apply { topMargin = (8 * dp).toInt(); bottomMargin = (12 * dp).toInt() }
            setOnClickListener { openImportPicker() }
        })

        // Role rows container
        rolesContainer = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
        }
        root.addView(rolesContainer)

        // Save/Cancel
        root.addView(Button(this).apply {
            text = "Save"
            textSize = 14f; isAllCaps = false
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#4A3D5C"))
            setTextColor(Color.WHITE)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (52 * dp).toInt()
            ).apply { topMargin = (16 * dp).toInt() }
            // Saves (a blank name becomes "Custom Theme"), clears the palettes, restarts a running
            // overlay and closes.
            setOnClickListener(ThemeEditorClickListener(this@CustomThemeEditorActivity, 1))
        })

        root.addView(Button(this).apply {
            text = "Cancel"
            textSize = 14f; isAllCaps = false
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#4A3D5C"))
            setTextColor(Color.WHITE)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (44 * dp).toInt()
            ).apply { topMargin = (8 * dp).toInt() }
            setOnClickListener { finish() }
        })

        scroll.addView(root)
        setContentView(scroll)
        DisplayLayoutHelper.applyInsetsPadding(scroll)
        populateRoleList()
    }

    /**
     * Redraws every row from scratch on each call, so it can run any number of times.
     */
    fun populateRoleList() {
        val dp = resources.displayMetrics.density
        rolesContainer.removeAllViews()

        for (key in ThemeColors.colorKeys) {
            // Fallback chain for each role: the edited color, then the default, then Color.GRAY.
            // For example, a key in colorKeys that neither map holds is shown gray, with the gray
            // hex value.
            val currentColor = colors[key]
                ?: ThemeColors.colors[key]
                ?: Color.GRAY

            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = (6 * dp).toInt() }
                gravity = android.view.Gravity.CENTER_VERTICAL
            }

            // Color preview swatch
            val swatch = View(this).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(currentColor)
                    cornerRadius = 8f
                    setStroke(2, Color.parseColor("#3D3D5C"))
                }
                layoutParams = LinearLayout.LayoutParams(
                    (32 * dp).toInt(), (32 * dp).toInt()
                ).apply { marginEnd = (12 * dp).toInt() }
            }
            row.addView(swatch)

            // Label + hex
            row.addView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

                addView(TextView(this@CustomThemeEditorActivity).apply {
                    text = ThemeStorage.themeRoleLabel(key)
                    textSize = 14f
                    setTextColor(Color.WHITE)
                })
                addView(TextView(this@CustomThemeEditorActivity).apply {
                    // Hex text of the same color that the swatch shows.
                    text = ThemeStorage.colorToHex(currentColor)
                    textSize = 11f
                    setTextColor(Color.parseColor("#808090"))
                })
            })

            // Edit button
            row.addView(Button(this).apply {
                text = "Edit"
                textSize = 12f; isAllCaps = false
                backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#4A3D5C"))
                setTextColor(Color.WHITE)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (40 * dp).toInt()
                )
                // currentColor is captured when the row is built, which is why every color change
                // triggers a full redraw; without one, the picker would open on the old color.
                setOnClickListener { openColorPicker(key, currentColor) }
            })

            // Tap row to edit too
            row.setOnClickListener { openColorPicker(key, currentColor) }

            rolesContainer.addView(row)
        }
    }

    // ── Color picker launcher ────────────────────────────────────────────────

    fun openColorPicker(key: String, currentColor: Int) {
        // Recorded before launching so the result callback knows which role to write. The picker
        // gets the role label as its title and the current color as its starting value, always
        // under OVERLAY mode.
        pendingRoleKey = key
        val intent = Intent(this, ColorPickerActivity::class.java).apply {
            putExtra("title", ThemeStorage.themeRoleLabel(key))
            putExtra("initial_color", currentColor)
            putExtra("mode_name", OverlayMode.OVERLAY.name)
        }
        colorPickerLauncher.launch(intent)
    }

    // ── Preset import ────────────────────────────────────────────────────────

    fun openImportPicker() {
        // importLauncher resolves the picked position against this same list, built-in themes
        // (LayoutRepository.cachedThemes) then custom ones.
        val themes = LayoutRepository.loadThemes(this)
        // An empty list shows a toast and opens no picker; a new theme then simply keeps the
        // default colors.
        if (themes.isEmpty()) {
            Toast.makeText(this, "No themes available to import.", Toast.LENGTH_SHORT).show()
            return
        }

        // Names and subtitles are built in the same order as themes, so the position the picker
        // returns indexes straight back into the list.
        val names = themes.map { it.displayName }.toTypedArray()
        // Blank descriptions, including whitespace-only ones, become empty subtitles.
        val subs = themes.map { it.description.ifBlank { "" } }.toTypedArray()

        val intent = Intent(this, ListPickerActivity::class.java).apply {
            putExtra("title", "Import preset")
            putExtra("options", names)
            putExtra("subtitles", subs)
            // The mode is always OVERLAY here; this editor carries no mode of its own.
            putExtra("mode_name", OverlayMode.OVERLAY.name)
        }
        importLauncher.launch(intent)
    }
}
