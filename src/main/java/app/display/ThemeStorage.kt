/*
 * Stores user-defined themes as a JSON array under "custom_themes" in the "keyboard_prefs"
 * preferences. Colours are saved as hex strings and read back with Color.parseColor. Every save
 * rewrites the whole list, so saveTheme loads, edits and writes back all entries. It also supplies
 * the default colour keys and labels for the theme UI.
 */
package app.display

import android.content.Context
import android.graphics.Color
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.LinkedHashMap

object ThemeStorage {
    /** The 14 colour role keys, in display order. */
    @JvmField val defaults: List<String> = ThemeColors.colorKeys

    /** The default colour of each role key. */
    @JvmField val defaultOverrides: Map<String, Int> = ThemeColors.colors

    // ── UI helpers ───────────────────────────────────────────────────────────

    @JvmStatic
    fun colorToHex(color: Int): String {
        // Alpha is the top byte.
        val a = (color ushr 24 and 0xFF)
        // Opaque colours drop the alpha, so 0xFF112233 becomes "#112233", while 0x80112233 stays
        // "#80112233". Color.parseColor reads both forms back.
        return if (a == 255) String.format("#%06X", color and 0x00FFFFFF)
        else String.format("#%08X", color)
    }

    @JvmStatic
    fun themeRoleLabel(role: String): String {
        return when (role) {
            "surface" -> "Tabs"
            "accent" -> "Key Edge"
            "specialAccent" -> "Special Edge"
            "background" -> "Background"
            "accentText" -> "Key Text"
            "textPrimary" -> "Primary text"
            "modifierAccent" -> "Modifier Edge"
            "keyFill" -> "Key fill"
            "actionAccentText" -> "Action Text"
            "textSecondary" -> "Secondary text"
            "modifierAccentText" -> "Modifier Text"
            "actionAccent" -> "Action Edge"
            "rippleAccent" -> "Ripple"
            "specialAccentText" -> "Special Text"
            else -> role
        }
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    @JvmStatic
    fun loadCustomThemes(ctx: Context): List<CustomTheme> {
        val raw = ctx.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
            .getString("custom_themes", null)

        return if (raw != null) {
            try {
                // Malformed JSON yields an empty list, which loses all themes. A single bad entry
                // is skipped by parseTheme returning null.
                val arr = JSONArray(raw)
                ArrayList<CustomTheme>(arr.length()).apply {
                    repeat(arr.length()) { i ->
                        parseTheme(arr.optJSONObject(i))?.let { add(it) }
                    }
                }
            } catch (_: Exception) { emptyList() }
        } else emptyList()
    }

    @JvmStatic
    fun parseTheme(obj: JSONObject?): CustomTheme? = try {
        // A missing or blank id makes the entry invalid.
        val id = obj?.optString("id")?.takeIf { it.isNotBlank() }
        if (obj != null && id != null) {
            // The display name falls back to the id.
            val name = obj.optString("displayName", id)
            val c = obj.optJSONObject("colors") ?: JSONObject()
            val map = LinkedHashMap<String, Int>()
            val keys = c.keys()
            while (keys.hasNext()) {
                val k = keys.next()

                // Blank or unparseable colour values are dropped silently, so the theme keeps only
                // the valid keys.
                val v = c.optString(k, "")
                if (v.isNotBlank()) {
                    try {
                        map.put(k, Color.parseColor(v))
                    } catch (_: Exception) {
                    }
                }
            }
            CustomTheme(id, name, map)
        } else null
    } catch (_: Exception) { null }

    @JvmStatic
    fun saveCustomThemes(ctx: Context, themes: ArrayList<CustomTheme>) {
        val prefs = ctx.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
        val arr = JSONArray()
        themes.forEach { t ->
            val obj = JSONObject().apply {
                put("id",          t.id)
                put("displayName", t.displayName)
                val colObj = JSONObject().apply {
                    t.colors.forEach { (k, v) -> put(k, colorToHex(v)) }
                }
                put("colors", colObj)
            }
            arr.put(obj)
        }
        // apply() writes asynchronously.
        prefs.edit().putString("custom_themes", arr.toString()).apply()
    }

    @JvmStatic
    fun findTheme(ctx: Context, id: String): CustomTheme? =
        loadCustomThemes(ctx).firstOrNull { it.id == id }

    @JvmStatic
    fun saveTheme(ctx: Context, theme: CustomTheme) {
        val all = loadCustomThemes(ctx).toMutableList()
        // An existing id is replaced in place, keeping its position, and a new id is appended.
        val idx = all.indexOfFirst { it.id == theme.id }
        if (idx >= 0) {
            // Replace existing theme definition
            all[idx] = theme
        } else {
            // Add new theme definition
            all.add(theme)
        }
        saveCustomThemes(ctx, ArrayList(all))
    }
}
