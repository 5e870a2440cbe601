/*
 * Exercises LayoutRepository's model round trips under Robolectric: layouts and themes written as
 * XML and read back, buttons as JSON, custom layouts kept per OverlayMode, and per-mode enabled
 * flags. Each test starts from empty static caches, so lists and theme sets are rebuilt from
 * storage and assets rather than carried over from an earlier test. Tests that need a Service
 * build one through Robolectric, and it is destroyed after the test.
 */
package app.display

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.view.KeyEvent
import com.zendevo.keyboard.ImeSettingsActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    /** A bare service to hand to LayoutRepository.loadLayouts, as the keyboard services do. */
    class HostService : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val ctrl = KeyEvent.KEYCODE_CTRL_LEFT
    private val shift = KeyEvent.KEYCODE_SHIFT_LEFT

    /**
     * Kept so that destroyHost can tear down whichever test built a service; it stays null for
     * tests that never build one.
     */
    private var host: ServiceController<HostService>? = null
    @After fun destroyHost() { host?.destroy() }

    /**
     * LayoutRepository keeps loaded layouts and themes in static fields, so clearing them makes
     * every test reload from storage and assets.
     */
    @Before
    fun freshCaches() {
        LayoutRepository.cachedLayouts = null
        LayoutRepository.cachedThemes = null
    }

    /**
     * Builds a one-cell button whose other fields match the defaults the XML parser fills in, so a
     * parsed button can be compared with one made here.
     */
    private fun key(row: Int, col: Int, type: String = "key", code: Int = 29, mods: List<Int> = emptyList()) =
        CustomButton(row, col, 1, 1f, type, code, mods, "", 50, "", "", "normal", false, 0)

    @Test
    fun layoutXmlExportParsesBackToTheSameGrid() {
        // The name's & and angle brackets and the text's quote and brackets must survive XML
        // escaping; the buttons cover a combo with two modifiers, a 2-wide text key and a mouse
        // key.
        val layout = CustomLayout("custom_1", "Nav & <Edit>", 2, 4, listOf(
            key(0, 0, "combo", KeyEvent.KEYCODE_C, listOf(ctrl, shift)),
            CustomButton(0, 1, 2, 1.5f, "text", 0, emptyList(), "a\"b<c>", 80, "Hi", "!", "action", false, 0),
            CustomButton(1, 3, 1, 1f, "mouse_click", 0, emptyList(), "", 50, "", "", "modifier", false, 2)))
        val out = ByteArrayOutputStream()
        // The writer must be closed by use before the bytes are read, or buffered output would
        // still be missing from the stream.
        OutputStreamWriter(out, Charsets.UTF_8).use { LayoutRepository.exportLayoutXml(layout, it) }

        val parsed = LayoutRepository.parseLayoutXml(ByteArrayInputStream(out.toByteArray()))!!

        assertEquals("Nav & <Edit>", parsed.meta.displayName)
        assertEquals("custom", parsed.meta.category)
        // Every layout read from XML counts as built-in; the importer copies its grid into a custom one.
        assertEquals(layout.copy(isBuiltin = true), parsed.layout)
        // The combo's modifiers give the label prefix: Ctrl then Shift before the key, as Ct+Sh+C.
        assertEquals("Ct+Sh+C", KeyLabels.keyLabel(parsed.layout!!.findButton(0, 0)!!))
    }

    @Test
    fun layoutXmlClampsTheGridAndDropsButtonsOutsideIt() {
        // Asks for 12 rows and 30 columns, with a modifier list holding a non-number and a space,
        // and two buttons that should not survive.
        val xml = """<layout><id>big</id><rows>12</rows><cols>30</cols><buttons>
            <button row="7" col="25" actionType="key" keyCode="30" modifiers="59, x,113"/>
            <button row="8" col="0" actionType="key"/><button col="1"/></buttons></layout>"""

        val parsed = LayoutRepository.parseLayoutXml(ByteArrayInputStream(xml.toByteArray()))!!

        // With no name element, the display name is the id capitalized ("big" gives "Big"), and
        // the view id is prefixed "layout_".
        assertEquals("Big", parsed.meta.displayName)
        assertEquals("layout_big", parsed.meta.viewId)
        val grid = parsed.layout!!
        // 12 rows cap to 8 and 30 columns to 26, so the row-8 button falls outside and is dropped;
        // the entry "x" is skipped and " 113" is trimmed, leaving 59 and 113.
        assertEquals(8, grid.rows)
        assertEquals(26, grid.columns)
        assertEquals(listOf(key(7, 25, code = 30, mods = listOf(59, 113))), grid.buttons)
    }

    @Test
    fun themeXmlExportParsesBackWithRoleAndExtraColors() {
        // Insertion order here is deliberately not role order, so the check on the written XML
        // shows that export reorders the keys.
        val colors = linkedMapOf("keyBorder" to 0xFF445566.toInt(), "accent" to 0x807C7CFF.toInt(), "background" to 0xFF112233.toInt())
        val out = ByteArrayOutputStream()
        OutputStreamWriter(out, Charsets.UTF_8).use { LayoutRepository.exportThemeXml("custom_7", "Sea & Sky", colors, it) }
        val xml = out.toString("UTF-8")

        val theme = LayoutRepository.parseThemeXml(ByteArrayInputStream(out.toByteArray()))!!

        assertEquals("custom_7", theme.id)
        assertEquals("Sea & Sky", theme.displayName)
        // Map equality ignores order, so only the ids and values are checked here; order is
        // checked on the raw XML below.
        assertEquals(colors, theme.colors)
        // Role keys are written first, in role order; the alpha survives as #AARRGGBB.
        assertTrue(xml.indexOf("<background>#112233") < xml.indexOf("<accent>#807C7CFF") && xml.indexOf("<accent>") < xml.indexOf("<keyBorder>"))
    }

    @Test
    fun customLayoutsAreStoredPerModeAndReplacedInPlace() {
        val a = CustomLayout("custom_a", "A", 2, 3, listOf(key(0, 0, "combo", 31, listOf(ctrl, shift)), key(1, 2, "modifier", 113)))
        val b = CustomLayout("custom_b", "B", 1, 1, emptyList())
        // Upserting a again, renamed, replaces the entry where it already is, so the list stays a
        // then b rather than b then a.
        LayoutRepository.upsertCustomLayout(ctx, OverlayMode.OVERLAY, a)
        LayoutRepository.upsertCustomLayout(ctx, OverlayMode.OVERLAY, b)
        LayoutRepository.upsertCustomLayout(ctx, OverlayMode.OVERLAY, a.copy(name = "A2"))

        // Buttons, with their modifier key codes, come back equal from the stored JSON.
        assertEquals(listOf(a.copy(name = "A2"), b), LayoutRepository.loadCustomLayouts(ctx, OverlayMode.OVERLAY))
        assertEquals(b, LayoutRepository.findCustomLayout(ctx, OverlayMode.OVERLAY, "custom_b"))
        // Layouts stored for OVERLAY are not visible under IME.
        assertNull(LayoutRepository.findCustomLayout(ctx, OverlayMode.IME, "custom_a"))
    }

    @Test
    fun buttonJsonRoundTripKeepsModifierKeyCodesAndClampsToTheGrid() {
        val combo = CustomButton(1, 2, 2, 2f, "combo", 31, listOf(ctrl, shift), "", 50, "", "", "special", true, 0)
        val json = JSONObject(combo.toJsonString())
        // Modifiers go into JSON as raw key codes, not names.
        assertEquals(ctrl, json.getJSONArray("modifiers").get(0))

        // In a 3-row by 4-column grid the combo at column 2 with width 2 just fits (2 + 2 = 4), so
        // it parses back equal.
        assertEquals(combo, LayoutRepository.parseButtonJson(json, 3, 4))

        // In a 3-column grid a button at column 2 has room for one cell, so width 5 and widthF 4.5
        // both cap to 1; an unknown appearance falls back to "normal"; the JSON entry "x" becomes
        // 0 instead of being dropped as in XML.
        val capped = LayoutRepository.parseButtonJson(JSONObject(combo.toJsonString()).put("width", 5).put("widthF", 4.5)
            .put("appearance", "odd").put("modifiers", org.json.JSONArray("[59,\"x\"]")), 3, 3)!!
        assertEquals(1, capped.width)
        assertEquals(1f, capped.widthF)
        assertEquals("normal", capped.appearance)
        assertEquals(listOf(59, 0), capped.modifiers)
        // Row 1 lies outside a one-row grid, so the button is rejected.
        assertNull(LayoutRepository.parseButtonJson(json, 1, 4))
    }

    @Test
    fun enabledFlagsArePerModeMigrateTheLegacyKeyAndPickTheKeyboardTabs() {
        val prefs = ctx.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
        // Writes only the legacy key, which has no mode in its name.
        prefs.edit().putBoolean("layout_enabled_qwerty", false).commit()
        val service = Robolectric.buildService(HostService::class.java).create().also { host = it }.get()

        // Reading the IME flag migrates the legacy false into the per-mode keys; the next line
        // shows OVERLAY got it as well.
        assertFalse(LayoutRepository.isLayoutEnabled(service, "qwerty", OverlayMode.IME))
        assertFalse(prefs.getBoolean(LayoutRepository.prefKey("qwerty", OverlayMode.OVERLAY), true))
        // Enabling OVERLAY afterwards leaves IME disabled.
        prefs.edit().putBoolean(LayoutRepository.prefKey("qwerty", OverlayMode.OVERLAY), true).commit()
        assertTrue(LayoutRepository.isLayoutEnabled(service, "qwerty", OverlayMode.OVERLAY))
        assertFalse(LayoutRepository.isLayoutEnabled(service, "qwerty", OverlayMode.IME))
        // An id without a mode key or a legacy key is enabled.
        assertTrue(LayoutRepository.isLayoutEnabled(service, "trackpad", OverlayMode.IME))

        LayoutRepository.upsertCustomLayout(ctx, OverlayMode.IME, CustomLayout("custom_x", "X", 1, 1, emptyList()))
        // Tabs: the enabled built-in grids (pads have no grid), then the mode's custom layouts.
        assertEquals(listOf("qwerty"), LayoutRepository.loadLayouts(service, OverlayMode.OVERLAY).map { it.id })
        assertEquals(listOf("custom_x"), LayoutRepository.loadLayouts(service, OverlayMode.IME).map { it.id })
        // Grid entries are the built-in grid layouts; the trackpad is a pad and has no grid entry.
        assertEquals(listOf("qwerty"), LayoutRepository.gridLayoutEntries(ctx).map { it.builder().id })
    }

    @Test
    fun builtInThemeCacheHoldsOnlyAssetThemesWhileLookupsSeeCustomOnes() {
        ThemeStorage.saveTheme(ctx, CustomTheme("custom_1", "Mine", mapOf("background" to 0x80000000.toInt())))
        ThemeStorage.saveTheme(ctx, CustomTheme("custom_1", "Mine 2", mapOf("background" to 0xFF000000.toInt())))

        // The settings screen's theme lookups and theme picker are what fill the cache.
        Robolectric.buildActivity(ImeSettingsActivity::class.java).setup()

        // The cache holds only the asset themes, even though a custom theme is saved.
        assertEquals(listOf("default", "light"), LayoutRepository.cachedThemes!!.map { it.id })
        // Lookups add saved custom themes after the built-ins; repeated calls give the same list.
        val first = LayoutRepository.loadThemes(ctx)
        assertEquals(listOf("default", "light", "custom_1"), first.map { it.id })
        assertEquals(first, LayoutRepository.loadThemes(ctx))
        val mine = LayoutRepository.findTheme(ctx, "custom_1")!!
        // Saving twice under custom_1 replaced the theme, name and colours both.
        assertEquals("Mine 2", mine.displayName)
        assertEquals(0xFF000000.toInt(), mine.colors["background"])
    }
}
