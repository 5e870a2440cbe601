/*
 * Checks how ThemeManager turns a mode's chosen theme into a palette and applies it to views.
 * Custom themes are saved through ThemeStorage, selected per OverlayMode with saveTheme, and then
 * read back with loadTheme or observed on real Android views built under Robolectric. The cache is
 * cleared before each test so every palette is built from what that test saved.
 */
package app.display

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zendevo.keyboard.ImeSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeManagerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val sea = 0xFF003344.toInt()
    private val sky = 0xFF00AAFF.toInt()

    @Before
    fun freshCaches() = ThemeManager.clearCache()

    /**
     * Saves a custom theme whose display name is its id.
     */
    private fun custom(id: String, vararg colors: Pair<String, Int>) =
        ThemeStorage.saveTheme(ctx, CustomTheme(id, id, mapOf(*colors)))

    @Test
    fun olderKeyColourNamesAreHonoured() {
        val fill = 0xFF224422.toInt()
        val text = 0xFFEEEEEE.toInt()
        val dpad = 0xFF884400.toInt()
        // Old colour names are mapped on load: keyboardBackground to background, keyBackground to
        // btnNormal, keyBorder to accent and the ripple accent, keyText to textPrimary, dpadBorder
        // to the special accent.
        custom("retro", "keyboardBackground" to sea, "keyBackground" to fill, "keyBorder" to sky,
            "keyText" to text, "dpadBorder" to dpad)
        ThemeManager.saveTheme(ctx, OverlayMode.IME, "retro")

        val p = ThemeManager.loadTheme(ctx, OverlayMode.IME)
        assertEquals(sea, p.background)
        assertEquals(fill, p.btnNormal)
        assertEquals(sky, p.accent)
        assertEquals(text, p.textPrimary)
        assertEquals(sky, p.roles["rippleAccent"])
        assertEquals(dpad, p.roles["specialAccent"])
    }

    @Test
    fun keyStylesGiveEachKindItsOwnLook() {
        val p = ThemeManager.loadTheme(ctx, OverlayMode.OVERLAY)
        // Each style's background is a ripple whose first layer holds the shape; its fill, stroke
        // and the button's text colour form one look per style.
        val looks = listOf(1, 2, 3, 4, 6).map { style ->
            val b = Button(ctx).also { ThemeManager.applyKeyStyle(it, p, style) }
            val shape = shadowOf((b.background as RippleDrawable).getDrawable(0).current as GradientDrawable)
            Triple(shape.lastSetColor, shape.strokeColor, b.currentTextColor)
        }
        // The five styles must give five different looks.
        assertEquals(5, looks.toSet().size)
        assertEquals(Triple(p.roles["keyFill"], p.accent, p.roles["accentText"]), looks[0])
        // Index 2 is style 3 and index 3 is style 4, so those styles carry the modifier and action
        // accents as their strokes.
        assertEquals(p.roles["modifierAccent"], looks[2].second)
        assertEquals(p.roles["actionAccent"], looks[3].second)
    }

    @Test
    fun settingsScreenTakesItsModesThemeColours() {
        val surface = 0xFF0A2A3A.toInt()
        custom("sea", "background" to sea, "surface" to surface, "accent" to sky)
        ThemeManager.saveTheme(ctx, OverlayMode.IME, "sea")
        // A launcher intent opens the activity as the IME settings screen, which takes the IME
        // mode's theme.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(ctx, ImeSettingsActivity::class.java)
        val a = Robolectric.buildActivity(ImeSettingsActivity::class.java, launch).setup().get()

        fun <T : View> v(id: Int, root: View = a.window.decorView): T = root.findViewById<T>(id)!!
        val p = ThemeManager.loadTheme(ctx, OverlayMode.IME)
        assertEquals(sea, a.window.statusBarColor)
        assertEquals(sea, (v<View>(ViewIds.main_scroll_view).background as ColorDrawable).color)
        assertEquals(surface, v<CardView>(ViewIds.card_settings).cardBackgroundColor.defaultColor)
        assertEquals(p.headerText, v<TextView>(ViewIds.settings_header).currentTextColor)
        assertEquals(p.divider, (v<View>(ViewIds.divider_settings).background as ColorDrawable).color)
        // The first row of the layout list carries a category strip coloured by the palette.
        val row = v<ViewGroup>(ViewIds.layouts_container).getChildAt(0)
        assertEquals(p.categoryBackground, (v<View>(ViewIds.layout_category, row).background as ColorDrawable).color)
        // The overlay mode chose no theme, so it keeps the built-in default background; the IME
        // choice does not leak into it.
        assertEquals(ThemeColors.colors["background"], ThemeManager.loadTheme(ctx, OverlayMode.OVERLAY).background)
    }
}
