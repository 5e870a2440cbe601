/*
 * Picks a colour theme for each overlay mode, turns it into a palette and styles buttons with that
 * palette. resolveThemeName reads the stored id and memoizes it in themeNames. loadTheme finds
 * that theme, maps its colours to roles with roleColors and memoizes the ThemeColors in
 * themeCache. saveTheme and clearCache drop entries, so the next load reads preferences again. Key
 * and toggle styles both end in createBorderedRipple, whose pressed state updatePressState drives.
 */
package app.display

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.Button

/**
 * The theme chosen per mode (preference `theme_<mode.label>` in `keyboard_prefs`), its palette
 * cached per mode, and the styling of keys, tabs and their press feedback.
 */
object ThemeManager {
    /**
     * Resolved ids per mode; an entry is filled on first lookup and removed only by saveTheme or
     * clearCache.
     */
    @JvmField val themeNames = LinkedHashMap<OverlayMode, String?>()
    /**
     * Built palettes per mode, with the same lifetime as themeNames; a mode's palette is rebuilt
     * only after its entry is removed.
     */
    @JvmField val themeCache = LinkedHashMap<OverlayMode, ThemeColors?>()

    /** The chosen theme id; `default` when none is stored or the stored one no longer exists. */
    @JvmStatic
    fun resolveThemeName(context: Context, mode: OverlayMode): String = themeNames[mode]
        ?: (context.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
            .getString("theme_${mode.label}", null)
            ?.takeIf { LayoutRepository.findTheme(context, it) != null } ?: "default")
            .also { themeNames[mode] = it }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so the
     * next resolveThemeName already reads the new id.
     */
    @JvmStatic
    fun saveTheme(context: Context, mode: OverlayMode, themeId: String) {
        context.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE).edit()
            .putString("theme_${mode.label}", themeId).apply()
        // The palette must go too, or loadTheme would keep returning the previous theme's colours
        // for this mode.
        themeNames.remove(mode)
        themeCache.remove(mode)
    }

    @JvmStatic
    fun clearCache() {
        themeNames.clear()
        themeCache.clear()
    }

    /**
     * A resolved id that matches no theme gives an empty colour map, and that palette is cached
     * like any other.
     */
    @JvmStatic
    fun loadTheme(context: Context, mode: OverlayMode): ThemeColors = themeCache[mode]
        ?: ThemeColors(LayoutRepository.findTheme(context, resolveThemeName(context, mode))?.let { roleColors(it) } ?: emptyMap())
            .also { themeCache[mode] = it }

    /**
     * A theme's colours as the 14 roles, defaults first: role keys as they are, else translated
     * from the built-in keyboard colour keys (the theme editor's import uses the same).
     */
    @JvmStatic
    fun roleColors(t: Theme): LinkedHashMap<String, Int> {
        val colors = LinkedHashMap<String, Int>()
        // Seeding with ThemeColors.colors gives every role a value, and the puts below override
        // only the roles the theme supplies.
        colors.putAll(ThemeColors.colors)
        if (t.hasKeysWithoutBackground()) {
            // Role keys stored directly
            for (key in ThemeColors.colorKeys) {
                t.colors[key]?.let { colors[key] = it }
            }
            // Map dpadAccent to specialAccent if not present
            t.colors["dpadAccent"]?.let {
                // Example: a theme with dpadAccent but no specialAccent gets specialAccent from
                // dpadAccent; one with both keeps its own specialAccent.
                if (!t.colors.containsKey("specialAccent")) colors["specialAccent"] = it
            }
        } else {
            // Otherwise map the keyboard's color keys to semantic roles
            t.colors["keyboardBackground"]?.let { colors["background"] = it }
            // Each role reads its main source key. The fallback key applies only when the main key
            // is absent, so the order of these lines does not matter.
            t.colors["activityCardBackground"]?.let { colors["surface"] = it }
            t.colors["topBarBackground"]?.let {
                if (!t.colors.containsKey("activityCardBackground")) colors["surface"] = it
            }
            t.colors["keyBackground"]?.let { colors["keyFill"] = it }
            t.colors["keyText"]?.let { colors["textPrimary"] = it }
            t.colors["activitySubText"]?.let { colors["textSecondary"] = it }
            t.colors["tabButtonText"]?.let {
                if (!t.colors.containsKey("activitySubText")) colors["textSecondary"] = it
            }
            t.colors["keyBorder"]?.let { colors["accent"] = it }
            t.colors["activityHeaderText"]?.let {
                if (!t.colors.containsKey("keyBorder")) colors["accent"] = it
            }
            t.colors["modifierKeyBorder"]?.let { colors["modifierAccent"] = it }
            t.colors["actionKeyBorder"]?.let { colors["actionAccent"] = it }
            t.colors["specialKeyBorder"]?.let { colors["specialAccent"] = it }
            t.colors["dpadBorder"]?.let {
                if (!t.colors.containsKey("specialKeyBorder")) colors["specialAccent"] = it
            }
            // accentText takes keyText, the same source as textPrimary.
            t.colors["keyText"]?.let { colors["accentText"] = it }
            t.colors["modifierKeyText"]?.let { colors["modifierAccentText"] = it }
            t.colors["actionKeyText"]?.let { colors["actionAccentText"] = it }
            t.colors["specialKeyText"]?.let { colors["specialAccentText"] = it }
            t.colors["keyRipple"]?.let { colors["rippleAccent"] = it }
            // rippleAccent uses keyBorder only when the theme has no keyRipple.
            t.colors["keyBorder"]?.let {
                if (!t.colors.containsKey("keyRipple")) colors["rippleAccent"] = it
            }
        }
        // Roles already in the defaults keep their original position, since overwriting a
        // LinkedHashMap key does not move it.
        return colors
    }

    /** Styles 1 key, 2 special, 3 modifier, 4 action, 6 empty cell. */
    @JvmStatic
    fun applyKeyStyle(button: Button, palette: ThemeColors, style: Int) {
        val r = palette.roles
        // Styles 1 and 6, and any unlisted number, use the plain accent pair; style 3, for
        // example, draws a modifierAccent border with modifierAccentText.
        val (edge, label) = when (style) {
            2 -> "specialAccent" to "specialAccentText"
            3 -> "modifierAccent" to "modifierAccentText"
            4 -> "actionAccent" to "actionAccentText"
            else -> "accent" to "accentText"
        }
        var fill = r.getValue("keyFill")
        var border = r.getValue(edge)
        var text = ThemeColors.contrastFor(r.getValue(label), fill)
        if (style == 6) {
            fill = ThemeColors.blend(fill, palette.background, 0.5f)
            border = ThemeColors.blend(border, palette.background, 0.7f)
            text = palette.hint
        }
        // The pressed shade is blended from fill after the style 6 change, so an empty cell's
        // pressed shade starts from its faded fill.
        button.background = createBorderedRipple(fill, border, text, ThemeColors.blend(fill, r.getValue("rippleAccent"), 0.5f))
        button.setTextColor(text)
    }

    /** Tabs and toggles: the accent when checked, the tab surface otherwise. */
    @JvmStatic
    fun applyToggleStyle(palette: ThemeColors, button: Button, checked: Boolean) {
        val fill = if (checked) palette.accent else palette.cardBackground
        val text = if (checked) palette.accentTextColor else ThemeColors.contrastFor(palette.textSecondary, fill)
        val border = if (checked) palette.headerText else palette.divider
        // Unlike keys, the pressed shade comes from toDisplayColor of the fill rather than a blend
        // with rippleAccent.
        button.background = createBorderedRipple(fill, border, text, toDisplayColor(fill))
        button.setTextColor(text)
    }

    /** A rounded, bordered key: `pressed` fills it while pressed, and the ripple is the text colour. */
    @JvmStatic
    fun createBorderedRipple(fill: Int, border: Int, text: Int, pressed: Int): Drawable {
        // Sizes use the density from the system Resources, not the button's context; at density
        // 2.75 the corners are 16.5 px and the stroke 2 px.
        val density = Resources.getSystem().displayMetrics.density
        fun shape(color: Int) = GradientDrawable().apply {
            cornerRadius = 6 * density
            setColor(color)
            // The stroke width truncates to whole pixels but never drops below 1, so density 0.75
            // still gives a 1 px border.
            setStroke((1 * density).toInt().coerceAtLeast(1), border)
        }
        val states = StateListDrawable().apply {
            // The pressed state goes first because StateListDrawable picks the first matching set,
            // and the empty set matches everything.
            addState(intArrayOf(android.R.attr.state_pressed), shape(pressed))
            addState(intArrayOf(), shape(fill))
        }
        // The ripple keeps the text colour's RGB and replaces its alpha with 0x40, about a quarter
        // opaque.
        return RippleDrawable(ColorStateList.valueOf((text and 0x00FFFFFF) or 0x40000000), states, null)
    }

    /** The pressed shade: dark colours lightened, light ones darkened. */
    @JvmStatic
    fun toDisplayColor(color: Int): Int = ThemeColors.tint(color, if (ThemeColors.isDark(color)) 0.25f else -0.2f)

    /** Press feedback for views whose touch listener consumes the events. */
    @JvmStatic
    fun updatePressState(view: View, event: MotionEvent) {
        // actionMasked strips the pointer index, so a second finger's ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP falls to no branch.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The hotspot moves before setPressed so the ripple starts where the finger
                // landed.
                view.drawableHotspotChanged(event.x, event.y)
                view.isPressed = true
            }
            MotionEvent.ACTION_MOVE -> view.drawableHotspotChanged(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.isPressed = false
        }
    }
}
