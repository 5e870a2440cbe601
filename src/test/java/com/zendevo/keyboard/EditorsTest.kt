/*
 * Drives the layout editor, the button editor, the theme editor and the colour picker as
 * Robolectric activities. Fixtures are stored through LayoutRepository and ThemeStorage, and the
 * tests check what those stores hold after Save or Cancel. Child activities started for a result
 * are not launched automatically here. Instead, `relay` pops the host's next started-for-result
 * intent, builds that activity from it, lets the test drive it, and feeds the child's result code
 * and intent back to the host. Theme caches are cleared before each test, and overlay services
 * made by `runningOverlay` are destroyed after it. The recreation cases rebuild an activity while
 * a pick is pending and deliver the result through its activityResultRegistry.
 */
package com.zendevo.keyboard

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.display.CustomButton
import app.display.CustomLayout
import app.display.CustomTheme
import app.display.LayoutRepository
import app.display.OverlayMode
import app.display.ThemeColors
import app.display.ThemeManager
import app.display.ThemeStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The four editors, each started with the extras its real caller puts in the intent. */
@RunWith(RobolectricTestRunner::class)
class EditorsTest {
    private val ctx: Application = RuntimeEnvironment.getApplication()
    private val overlay = OverlayMode.OVERLAY
    /**
     * An opaque colour (alpha FF), used as theme background and key fill so that assertions can
     * compare exact ints.
     */
    private val sea = 0xFF003344.toInt()

    @Before
    fun freshCaches() {
        // Without clearing, a theme or theme list cached by an earlier test would be read instead
        // of what this test stores.
        ThemeManager.clearCache()
        LayoutRepository.cachedThemes = null
    }

    // ── helpers ──────────────────────────────────────────────────────────

    private fun View.tree(): Sequence<View> = sequenceOf(this) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } } ?: emptySequence())

    /** Taps the view showing [text] (or the clickable row holding it). */
    private fun Activity.click(text: String) {
        // Takes the first TextView whose text matches exactly. It then clicks the nearest
        // clickable view, itself or an ancestor. `first` throws if none exists, and the assertion
        // fails if performClick finds no click listener.
        val v = window.decorView.tree().first { it is TextView && it.text.toString() == text }
        assertTrue(generateSequence(v) { it.parent as? View }.first { it.isClickable }.performClick())
    }

    /**
     * setup() runs create, start and resume, so the returned activity has already read its intent
     * extras.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /** Builds what [host] started for a result, lets [act] drive it, and hands the result back. */
    private fun <T : Activity> relay(host: Activity, type: Class<T>, act: (T, Intent) -> Unit): T {
        // nextStartedActivityForResult removes what it returns, so repeated calls walk the host's
        // launches in order. The component must name `type`.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        val child = start(type, started.intent)
        act(child, started.intent)
        // A result-returning screen must have called finish inside `act`. Otherwise its result
        // code and intent are not final.
        assertTrue(child.isFinishing)
        // Replays the child's result into the host's result handling, matched by the intent the
        // host originally launched.
        shadowOf(host).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        return child
    }

    /**
     * The host must already have opened ListPickerActivity. Tapping the option row is expected to
     * finish the picker with that choice.
     */
    private fun pick(host: Activity, option: String) = relay(host, ListPickerActivity::class.java) { p, _ -> p.click(option) }

    /** As SettingsActivity.openLayoutEditor builds it. */
    private fun openLayout(id: String, mode: OverlayMode = overlay) = start(CustomLayoutEditorActivity::class.java,
        Intent(ctx, CustomLayoutEditorActivity::class.java).putExtra("layout_id", id).putExtra("mode_name", mode.name))

    private fun grid(ed: CustomLayoutEditorActivity): List<List<Button>> {
        // The key grid is taken as the fourth child (index 3) of the name field's parent. Each of
        // its children is one row of Buttons, in display order.
        val g = (ed.nameInput.parent as ViewGroup).getChildAt(3) as ViewGroup
        return (0 until g.childCount).map { r -> (g.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as Button } } }
    }

    /**
     * Reads the stored layout for one mode and returns null when that mode has no layout with this
     * id.
     */
    private fun stored(id: String, mode: OverlayMode = overlay) = LayoutRepository.findCustomLayout(ctx, mode, id)

    private fun key(row: Int, col: Int, code: Int, width: Int = 1, appearance: String = "normal") =
        CustomButton(row, col, width, width.toFloat(), "key", code, emptyList(), "", 50, "", "", appearance, false, 0)

    private val overlays = ArrayList<ServiceController<OverlayKeyboardService>>()
    @After fun destroyOverlays() = overlays.forEach { it.destroy() }

    private fun runningOverlay(): OverlayKeyboardService = Robolectric.buildService(OverlayKeyboardService::class.java).create()
        .also { overlays += it }.get().also { shadowOf(ctx).clearStartedServices() }

    private fun assertRestarted(service: OverlayKeyboardService) {
        // A save must stop the service at once without an immediate restart. A new start appears
        // only after 200 ms of main-looper time, so the restart is posted with a delay.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(shadowOf(ctx).nextStartedService)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(OverlayKeyboardService::class.java.name, shadowOf(ctx).nextStartedService.component!!.className)
    }

    // ── 1. layout editor ─────────────────────────────────────────────────

    @Test
    fun layoutEditorShowsRenamesSavesForItsModeAndCancels() {
        // The 2x3 layout holds one 2-wide "special" key at (0,0). Row 0 therefore shows that key
        // plus one free "+" cell (3 - 2 = 1), and row 1 shows three "+" cells.
        LayoutRepository.upsertCustomLayout(ctx, overlay, CustomLayout("custom_1", "Mine", 2, 3, listOf(key(0, 0, 29, 2, "special"))))
        // The grid takes the overlay theme's colours, not fixed ones.
        ThemeStorage.saveTheme(ctx, CustomTheme("sea", "Sea", mapOf("keyFill" to sea, "specialAccentText" to 0xFFFFCC00.toInt())))
        // Selects the stored "sea" theme for overlay mode, so the editor's grid should take its
        // keyFill and specialAccentText.
        ThemeManager.saveTheme(ctx, overlay, "sea")

        // An id with no stored layout produces the toast and closes the editor before it shows
        // anything.
        val lost = openLayout("nope")
        assertEquals("Layout not found.", ShadowToast.getTextOfLatestToast())
        assertTrue(lost.isFinishing)

        val ed = openLayout("custom_1")
        assertEquals("Mine", ed.nameInput.text.toString())
        val cells = grid(ed)
        assertEquals(listOf(listOf("A", "+"), listOf("+", "+", "+")), cells.map { r -> r.map { it.text.toString() } })
        // The 2-cell key gets layout weight 2, so it occupies the width of two single cells in its
        // row.
        assertEquals(2f, (cells[0][0].layoutParams as LinearLayout.LayoutParams).weight)
        val palette = ThemeManager.loadTheme(ctx, overlay)
        // Styles a fresh Button through ThemeManager.applyKeyStyle with the same palette. Grid
        // cells must get the text colour that style index gives, index 2 for the special key and 6
        // for the empty cell.
        val styled = { s: Int -> Button(ctx).also { ThemeManager.applyKeyStyle(it, palette, s) }.currentTextColor }
        assertEquals(0xFFFFCC00.toInt(), cells[0][0].currentTextColor)
        assertEquals(styled(2), cells[0][0].currentTextColor)
        assertEquals(styled(6), cells[0][1].currentTextColor)

        ed.nameInput.setText("Other")
        ed.click("Cancel")
        assertTrue(ed.isFinishing)
        // Cancel discards the edited name. The stored layout keeps "Mine".
        assertEquals("Mine", stored("custom_1")!!.name)

        // The service runs before Save so that the restart a save triggers can be observed.
        val service = runningOverlay()
        val again = openLayout("custom_1")
        again.nameInput.setText(" Renamed ")
        again.click("Save")
        assertTrue(again.isFinishing)
        // The name is trimmed on save, so " Renamed " is stored as "Renamed".
        assertEquals("Renamed", stored("custom_1")!!.name)
        // The save writes only under the editor's own mode. The IME store has no such layout.
        assertNull(stored("custom_1", OverlayMode.IME))
        assertRestarted(service)
        // Reading through the service's context shows the renamed layout is what the running
        // keyboard reloads.
        assertEquals("Renamed", LayoutRepository.loadLayouts(service, overlay).single { it.id == "custom_1" }.name)

        // A blank name keeps the stored one.
        openLayout("custom_1").apply { nameInput.setText("  "); click("Save") }
        // A whitespace-only name is not saved. The previous name remains.
        assertEquals("Renamed", stored("custom_1")!!.name)
    }

    // ── 2. button editor through the layout editor ───────────────────────

    /** Taps cell (row, col) of the layout editor, drives the button editor with [act], then presses Save. */
    private fun editCell(ed: CustomLayoutEditorActivity, row: Int, index: Int, act: (CustomLayoutButtonEditorActivity, Intent) -> Unit) {
        // Clicks the button at position `index` in the row. Because wide keys cover several
        // columns, this position is not always the column number.
        grid(ed)[row][index].performClick()
        // Save is pressed only if `act` left the editor open, so an act that ends with Clear or a
        // similar finishing action is not followed by Save.
        relay(ed, CustomLayoutButtonEditorActivity::class.java) { be, intent -> act(be, intent); if (!be.isFinishing) be.click("Save") }
    }

    @Test
    fun buttonEditorResultsLandInTheCellAndSurviveSave() {
        // The 3x4 grid holds A (key code 29) at (0,0) and B (30) at (0,3). Columns 1 and 2 of row
        // 0 are free.
        LayoutRepository.upsertCustomLayout(ctx, overlay, CustomLayout("custom_2", "Grid", 3, 4, listOf(key(0, 0, 29), key(0, 3, 30))))
        val ed = openLayout("custom_2")

        // Cell (0,1) may grow only to 2 cells, since column 2 is free and column 3 holds B. An
        // empty cell sends no button JSON.
        editCell(ed, 0, 1) { be, intent ->
            assertEquals(listOf(0, 1, 2, "OVERLAY"), listOf(intent.getIntExtra("row", -1), intent.getIntExtra("col", -1),
                intent.getIntExtra("max_width", -1), intent.getStringExtra("mode_name")))
            assertFalse(intent.hasExtra("button_json"))
            be.comboRadio.isChecked = true
            be.keyButton.performClick(); pick(be, "C")
            be.ctrlBox.isChecked = true
            be.widthButton.performClick(); pick(be, "2 cells")
            be.labelEdit.setText(" Copy "); be.shiftLabelEdit.setText("c")
        }
        // The 2-wide combo covers columns 1 and 2, so row 0 now holds three buttons: A, Copy, B.
        assertEquals(listOf("A", "Copy", "B"), grid(ed)[0].map { it.text.toString() })
        assertEquals(2f, (grid(ed)[0][1].layoutParams as LinearLayout.LayoutParams).weight)

        // An existing key opens with its JSON in the intent, and the matching type radio is
        // preselected.
        editCell(ed, 0, 0) { be, intent ->
            assertTrue(intent.getStringExtra("button_json")!!.contains("\"keyCode\":29"))
            assertTrue(be.keyRadio.isChecked)
            be.repeatBox.isChecked = true
            be.appearanceButton.performClick(); pick(be, LayoutRepository.categoryLabel("action"))
        }
        editCell(ed, 1, 0) { be, _ -> be.textRadio.isChecked = true; be.textEdit.setText("hi"); be.delayEdit.setText("30") }
        editCell(ed, 1, 1) { be, _ -> be.modifierRadio.isChecked = true; be.modifierButton.performClick(); pick(be, "Alt") }
        editCell(ed, 1, 2) { be, _ -> be.capsLockRadio.isChecked = true }
        editCell(ed, 1, 3) { be, _ -> be.shiftFnRadio.isChecked = true; be.keyButton.performClick(); pick(be, "F5") }
        editCell(ed, 2, 0) { be, _ -> be.mouseRadio.isChecked = true; be.mouseButton.performClick(); pick(be, "Right click") }
        // A wide empty cell is saved as type "empty" with span 3, covering columns 1 to 3 of row
        // 2.
        editCell(ed, 2, 1) { be, _ -> be.widthButton.performClick(); pick(be, "3 cells") }
        // Row 0 is now A, Copy, B, so position 2 is B at column 3. Clear removes it, and the cell
        // shows "+".
        editCell(ed, 0, 2) { be, _ -> be.click("Clear") }
        assertEquals(listOf("A", "Copy", "+"), grid(ed)[0].map { it.text.toString() })
        assertEquals(listOf("hi", "Alt", "Caps", "Sh+F5"), grid(ed)[1].map { it.text.toString() })

        ed.click("Save")
        val b = stored("custom_2")!!.buttons.associateBy { it.row to it.col }
        // The cleared B leaves no stored button at (0,3).
        assertNull(b[0 to 3])
        // Key code 31 is Android's KEYCODE_C and 113 is KEYCODE_CTRL_LEFT. The label keeps its
        // trimmed form.
        with(b.getValue(0 to 1)) { assertEquals(listOf("combo", 31, listOf(113), 2, "Copy", "c"), listOf(actionType, keyCode, modifiers, width, label, shiftLabel)) }
        with(b.getValue(0 to 0)) { assertEquals(listOf("key", 29, true, "action"), listOf(actionType, keyCode, repeatable, appearance)) }
        with(b.getValue(1 to 0)) { assertEquals(listOf("text", "hi", 30), listOf(actionType, text, delayMs)) }
        assertEquals("modifier" to 57, b.getValue(1 to 1).let { it.actionType to it.keyCode })
        assertEquals("caps_lock", b.getValue(1 to 2).actionType)
        // The F5 pick stores 135, Android's KEYCODE_F5. The modifier above stores 57,
        // KEYCODE_ALT_LEFT.
        assertEquals("shift_fn" to 135, b.getValue(1 to 3).let { it.actionType to it.keyCode })
        assertEquals("mouse_click" to 1, b.getValue(2 to 0).let { it.actionType to it.mouseButton })
        assertEquals("empty" to 3, b.getValue(2 to 1).let { it.actionType to it.span })

        // Recreated (e.g. rotated) while the width picker is open: the pick sets the width, and the
        // earlier pick, the type and the label stay.
        LayoutRepository.upsertCustomLayout(ctx, overlay, CustomLayout("custom_3", "Turn", 1, 2, emptyList()))
        val small = openLayout("custom_3")
        grid(small)[0][0].performClick()
        val opened = shadowOf(small).nextStartedActivityForResult
        // Building the button editor through a controller is what makes the later recreate()
        // possible.
        val controller = Robolectric.buildActivity(CustomLayoutButtonEditorActivity::class.java, opened.intent).setup()
        val widthPicker = controller.get().run {
            mouseRadio.isChecked = true; mouseButton.performClick(); pick(this, "Middle click")
            // The width picker's launch is captured but left unanswered while the editor is
            // recreated.
            labelEdit.setText("Mid"); widthButton.performClick(); shadowOf(this).nextStartedActivityForResult
        }
        val be = controller.recreate().get()
        val picker = start(ListPickerActivity::class.java, widthPicker.intent).apply { click("2 cells") }
        // After recreation, the width result is dispatched through the new activity's registry
        // under the original request code. This is how a result arrives after a configuration
        // change.
        be.activityResultRegistry.dispatchResult(widthPicker.requestCode, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        be.click("Save")
        shadowOf(small).receiveResult(opened.intent, shadowOf(be).resultCode, shadowOf(be).resultIntent)
        small.click("Save")
        // The mouse type, the middle-click pick and the label survived recreation, and the later
        // width pick of 2 landed.
        with(stored("custom_3")!!.buttons.single()) { assertEquals(listOf("mouse_click", 2, 2, "Mid"), listOf(actionType, mouseButton, width, label)) }
    }

    // ── 3. theme editor ──────────────────────────────────────────────────

    private fun editTheme(id: String?) = start(CustomThemeEditorActivity::class.java,
        Intent(ctx, CustomThemeEditorActivity::class.java).apply { if (id != null) putExtra("theme_id", id) })

    /** Taps a role row, sets [hex] in the colour picker and confirms it. */
    private fun recolour(te: CustomThemeEditorActivity, role: String, hex: String) {
        // The role row is found by its shown label, so the row label must equal
        // ThemeStorage.themeRoleLabel.
        te.click(ThemeStorage.themeRoleLabel(role))
        relay(te, ColorPickerActivity::class.java) { cp, intent ->
            assertEquals(te.colors[role], intent.getIntExtra("initial_color", 0))
            cp.hexInput.setText(hex); cp.click("OK")
        }
    }

    @Test
    fun themeEditorCreatesImportsRecoloursSavesAndCancels() {
        ThemeStorage.saveTheme(ctx, CustomTheme("sea", "Sea", mapOf("background" to sea)))

        // With no theme_id, the editor creates a new theme named "My Theme" and filled with the
        // default ThemeColors.
        val te = editTheme(null)
        assertEquals("My Theme", te.nameInput.text.toString())
        assertEquals(ThemeColors.colors, te.colors)
        // The import picker is opened from posted work, so it exists only after the main looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle()
        pick(te, "Sea").also { assertEquals(listOf("Default", "Light", "Sea"), it.intent.getStringArrayExtra("options")!!.toList()) }
        assertEquals(sea, te.colors["background"])
        // LayoutRepository caches only the built-in themes. The stored Sea is listed in the picker
        // but not in this cache.
        assertEquals(listOf("default", "light"), LayoutRepository.cachedThemes!!.map { it.id })
        recolour(te, "keyFill", "#123456")
        // A blank name is saved as "Custom Theme".
        te.nameInput.setText(" ")
        te.click("Save")
        // themeId is the generated id of the new theme, used to look it up after saving.
        val saved = ThemeStorage.findTheme(ctx, te.themeId)!!
        assertEquals("Custom Theme", saved.displayName)
        assertEquals(listOf(sea, 0xFF123456.toInt()), listOf(saved.colors["background"], saved.colors["keyFill"]))

        // Sea becomes the live overlay theme, so editing it must change what loadTheme returns.
        ThemeManager.saveTheme(ctx, overlay, "sea")
        assertEquals(sea, ThemeManager.loadTheme(ctx, overlay).background)
        val service = runningOverlay()
        val edit = editTheme("sea")
        assertEquals("Sea", edit.nameInput.text.toString())
        shadowOf(Looper.getMainLooper()).idle()
        // Editing an existing theme does not open the import picker.
        assertNull(shadowOf(edit).nextStartedActivityForResult)
        recolour(edit, "background", "#224466")
        edit.click("Save")
        assertEquals(0xFF224466.toInt(), ThemeManager.loadTheme(ctx, overlay).background)
        // Saving the theme in use restarts the overlay service, the same way a layout save does.
        assertRestarted(service)

        // Recreated (e.g. rotated) while a colour pick is open: the id, name and colours stay, the
        // import picker does not open again, and the pick lands.
        val controller = Robolectric.buildActivity(CustomThemeEditorActivity::class.java, Intent(ctx, CustomThemeEditorActivity::class.java)).setup()
        val first = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        pick(first, "Sea")
        first.nameInput.setText("Dusk")
        first.click(ThemeStorage.themeRoleLabel("keyFill"))
        val colourPick = shadowOf(first).nextStartedActivityForResult
        val turned = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(turned).nextStartedActivityForResult)
        // The background is 0xFF224466 because Sea was recoloured earlier in this test, and that
        // colour came with the import.
        assertEquals(listOf(first.themeId, "Dusk", 0xFF224466.toInt()), listOf(turned.themeId, turned.nameInput.text.toString(), turned.colors["background"]))
        val cp = start(ColorPickerActivity::class.java, colourPick.intent).apply { hexInput.setText("#654321"); click("OK") }
        // The colour result goes to the recreated editor's registry under the original request
        // code and updates its `colors` map.
        turned.activityResultRegistry.dispatchResult(colourPick.requestCode, shadowOf(cp).resultCode, shadowOf(cp).resultIntent)
        assertEquals(0xFF654321.toInt(), turned.colors["keyFill"])

        val cancelled = editTheme("sea")
        cancelled.nameInput.setText("Other")
        cancelled.click("Cancel")
        // Cancel leaves the stored display name unchanged.
        assertEquals("Sea", ThemeStorage.findTheme(ctx, "sea")!!.displayName)
        // An unknown theme_id closes the editor and shows "Theme not found.".
        assertTrue(editTheme("gone").isFinishing)
        assertEquals("Theme not found.", ShadowToast.getTextOfLatestToast())
    }

    // ── 4. colour picker ─────────────────────────────────────────────────

    /** Opened from a stored theme's role row, as the theme editor opens it. */
    private fun openPicker(): ColorPickerActivity {
        // Stores a keyFill of 0xFF3D3D5C, so the picker opens on RGB (61, 61, 92) from the theme
        // editor's real launch intent.
        ThemeStorage.saveTheme(ctx, CustomTheme("sea", "Sea", mapOf("keyFill" to 0xFF3D3D5C.toInt())))
        val te = editTheme("sea")
        te.click(ThemeStorage.themeRoleLabel("keyFill"))
        return start(ColorPickerActivity::class.java, shadowOf(te).nextStartedActivityForResult.intent)
    }

    @Test
    fun colourPickerKeepsRgbHsvAndHexInStep() {
        val cp = openPicker()
        assertEquals("#3D3D5C", cp.hexInput.text.toString())
        // Blue is the largest channel and red equals green, so the hue is exactly 240.
        assertEquals(240, cp.hueSeekBar.progress)

        cp.redSeekBar.progress = 255
        assertEquals("#FF3D5C", cp.hexInput.text.toString())
        // For FF3D5C: max 255, min 61. Hue = 60 × (61 − 92) / 194 = −9.6, which wraps to 350.
        // Saturation = (255 − 61) / 255 = 76%. Brightness = 100%.
        assertEquals(listOf(350, 76, 100), listOf(cp.hueSeekBar.progress, cp.saturationSeekBar.progress, cp.brightnessSeekBar.progress))

        cp.hueSeekBar.progress = 120
        // With hue 120, S 76 and V 100, the largest channel is green at 255. Red and blue sit at
        // 255 × (1 − 0.76) ≈ 61.
        assertEquals(listOf(61, 255, 61), listOf(cp.redSeekBar.progress, cp.greenSeekBar.progress, cp.blueSeekBar.progress))
        assertEquals("#3DFF3D", cp.hexInput.text.toString())

        // An 8-digit hex carries alpha 80. The RGB part FF0000 gives hue 0 and saturation 100.
        cp.hexInput.setText("#80FF0000")
        assertEquals(listOf(255, 0, 0, 0, 100), listOf(cp.redSeekBar.progress, cp.greenSeekBar.progress, cp.blueSeekBar.progress,
            cp.hueSeekBar.progress, cp.saturationSeekBar.progress))
        // Each input is rejected: a non-hex digit, five digits, and no leading '#'. The colour
        // stays 0x80FF0000, alpha included.
        for (bad in listOf("#GG0000", "#12345", "123456")) cp.hexInput.setText(bad)
        assertEquals(0x80FF0000.toInt(), cp.getARGB())

        cp.click("OK")
        assertEquals(Activity.RESULT_OK, shadowOf(cp).resultCode)
        // extractColor reads the colour back from the result intent with its alpha kept.
        assertEquals(0x80FF0000.toInt(), ColorPickerActivity.extractColor(shadowOf(cp).resultIntent))

        val other = openPicker()
        other.redSeekBar.progress = 0
        other.click("Cancel")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
        // Cancel sets RESULT_CANCELED and attaches no result intent.
        assertNull(shadowOf(other).resultIntent)
    }
}
