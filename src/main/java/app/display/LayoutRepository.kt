/*
 * Reads keyboard layouts and themes from XML files in the app's assets, merges them with user-made
 * layouts and themes from shared preferences, and writes both back out as XML that the same
 * parsers can read. Layouts go loadLayouts → parseLayoutXml → parseButtonXml, and the result is
 * sorted and memoized in cachedLayouts. Built-in themes go loadBuiltinThemes → parseThemeXml and
 * are memoized in cachedThemes, while custom themes come from ThemeStorage on every call. Per-mode
 * enable flags and custom layouts live in "keyboard_prefs" under keys built from the mode label.
 * The object also keeps shared pointer state for the touch pads: cursor coordinates, the
 * pad-to-slot mapping through the service, and the held and mode flags.
 */
package app.display

import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.zendevo.keyboard.OverlayKeyboardService
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Парсинг и управление конфигурацией layout-файлов (XML в assets/layouts/).
 */
object LayoutRepository {

    /**
     * Memoized result of loadLayouts(Context). Once it is set, asset files are not read again
     * until something sets it back to null; nothing in this object does so.
     */
    @JvmField var cachedLayouts: List<LayoutConfig>? = null

    /**
     * Lists assets/layouts, parses each .xml file and turns the parsed meta into a LayoutConfig.
     * The asset file name is added here because the parser only sees a stream.
     */
    @JvmStatic
    fun loadLayouts(context: Context): List<LayoutConfig> {
        // The cache is checked before any work, so an empty result from missing or broken assets
        // is also cached and returned from then on.
        cachedLayouts?.let { return it }
        val result = mutableListOf<LayoutConfig>()
        try {
            // assets.list may return null, which is treated as no files; names without the .xml
            // suffix are ignored.
            val files = context.assets.list("layouts")?.filter { it.endsWith(".xml") } ?: emptyList()
            for (file in files) {
                // The per-file catch skips one unreadable or malformed file without losing the
                // others. The outer catch only covers a failed listing, which leaves an empty
                // result.
                try {
                    context.assets.open("layouts/$file").use { input ->
                        val parsed = parseLayoutXml(input)
                        // parseLayoutXml returns null for a file without an id or one that fails
                        // to parse, so such a file is dropped silently.
                        if (parsed != null) {
                            result.add(LayoutConfig(
                                id = parsed.meta.id,
                                displayName = parsed.meta.displayName,
                                description = parsed.meta.description,
                                category = parsed.meta.category,
                                order = parsed.meta.order,
                                enabledByDefault = parsed.meta.enabledByDefault,
                                viewId = parsed.meta.viewId,
                                tabId = parsed.meta.tabId,
                                fileName = file,
                                customLayout = parsed.layout
                            ))
                        }
                    }
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
        // Sorts by category string, then by order, so "action"/5 comes before "keyboard"/1.
        // sortWith is stable, so entries with equal keys keep the asset listing order.
        result.sortWith(compareBy<LayoutConfig>({ it.category }, { it.order }))
        cachedLayouts = result
        return result
    }

    /**
     * Walks the document with a pull parser, tracking the last start tag and whether it is inside
     * <layout> and <buttons>. Element text fills the metadata, <button> attributes become
     * CustomButtons, and missing values get defaults. The grid part of the result is null unless
     * both rows and cols are positive.
     */
    @JvmStatic
    fun parseLayoutXml(inputStream: InputStream): ParsedLayout? {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(inputStream, "UTF-8")

            var id = ""
            var displayName = ""
            var description = ""
            // Defaults for missing elements: category "keyboard", order 100, enabled by default.
            var category = "keyboard"
            var order = 100
            var enabledByDefault = true
            var viewId = ""
            var tabId = ""
            // -1 marks a missing grid size; in that case the result carries no CustomLayout, which
            // is how grid-less entries are told apart.
            var rows = -1
            var columns = -1
            val buttons = mutableListOf<CustomButton>()
            var inButtons = false
            var inLayout = false
            var currentTag = ""
            var eventType = parser.eventType

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        // Text is credited to the most recent start tag; resetting it on every end
                        // tag keeps text that follows a closing tag from landing in the previous
                        // element.
                        currentTag = parser.name
                        when (currentTag) {
                            "buttons" -> inButtons = true
                            "layout" -> inLayout = true
                            "button" -> {
                                if (inButtons) {
                                    // parseButtonXml only reads attributes and does not advance
                                    // the parser, so the button's own END_TAG is still handled by
                                    // this loop. A <button> outside <buttons> is ignored.
                                    parseButtonXml(parser)?.let { buttons.add(it) }
                                }
                            }
                        }
                    }
                    XmlPullParser.TEXT -> {
                        val text = parser.text?.trim() ?: ""
                        // Text is used only inside <layout> and outside <buttons>; whitespace
                        // between elements trims to empty and is skipped.
                        if (text.isNotEmpty() && inLayout && !inButtons) {
                            when (currentTag) {
                                "id" -> id = text
                                "displayName" -> displayName = text
                                "description" -> description = text
                                "category" -> category = text
                                "order" -> order = text.toIntOrNull() ?: 100
                                "enabledByDefault" -> enabledByDefault = text.toBoolean()
                                "viewId" -> viewId = text
                                "tabId" -> tabId = text
                                "rows" -> rows = text.toIntOrNull() ?: -1
                                "cols" -> columns = text.toIntOrNull() ?: -1
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        when (parser.name) {
                            "buttons" -> inButtons = false
                            "layout" -> inLayout = false
                        }
                        currentTag = ""
                    }
                }
                eventType = parser.next()
            }
            // The stream is closed only when the loop finishes normally. On an exception the
            // caller's `use` block closes it.
            inputStream.close()

            if (id.isEmpty()) return null
            // For example, id "numpad" with no displayName, viewId or tabId gives "Numpad",
            // "layout_numpad" and "tab_numpad".
            val defaultDisplayName = if (displayName.isEmpty()) id.replaceFirstChar { it.uppercase() } else displayName
            val viewId2 = if (viewId.isEmpty()) "layout_$id" else viewId
            val tabId2 = if (tabId.isEmpty()) "tab_$id" else tabId

            val meta = LayoutMeta(
                id = id,
                displayName = defaultDisplayName,
                description = description,
                category = category,
                order = order,
                enabledByDefault = enabledByDefault,
                viewId = viewId2,
                tabId = tabId2
            )

            // Rows are clamped to 1..8 and columns to 1..26. With rows 10 and cols 30 the grid
            // becomes 8×26, and a button at row 9 is dropped. Only a button's start cell is
            // checked here; its width is not limited to the grid.
            val layout = if (rows > 0 && columns > 0) {
                val safeRows = rows.coerceIn(1, 8)
                val safeCols = columns.coerceIn(1, 26)
                val validButtons = buttons.filter { btn ->
                    btn.row in 0 until safeRows && btn.column in 0 until safeCols
                }
                CustomLayout(
                    id = id,
                    name = defaultDisplayName,
                    rows = safeRows,
                    cols = safeCols,
                    buttons = validButtons,
                    isBuiltin = true
                )
            } else {
                null
            }

            return ParsedLayout(meta, layout)
        } catch (_: Exception) {
            // Any parser or I/O error makes the whole file count as unparsable.
            return null
        }
    }

    /**
     * Builds one button from the current start tag's attributes. Every attribute except row and
     * col has a default, and the numeric values are clamped to minimums before construction.
     */
    @JvmStatic
    fun parseButtonXml(parser: XmlPullParser): CustomButton? {
        try {
            // row and col are required; a missing or non-integer value returns null, and the
            // caller then skips the button.
            val row = parser.getAttributeValue(null, "row")?.toIntOrNull() ?: return null
            val col = parser.getAttributeValue(null, "col")?.toIntOrNull() ?: return null
            val width = parser.getAttributeValue(null, "width")?.toIntOrNull() ?: 1
            // widthF defaults to width. width="0" gives widthF 0.0, which is raised to 0.1, while
            // width itself becomes 1.
            val widthFactor = parser.getAttributeValue(null, "widthF")?.toFloatOrNull() ?: width.toFloat()
            val actionType = parser.getAttributeValue(null, "actionType") ?: "empty"
            val keyCode = parser.getAttributeValue(null, "keyCode")?.toIntOrNull() ?: 0
            val text = parser.getAttributeValue(null, "text") ?: ""
            val delayMs = parser.getAttributeValue(null, "delayMs")?.toIntOrNull() ?: 50
            val label = parser.getAttributeValue(null, "label") ?: ""
            val shiftLabel = parser.getAttributeValue(null, "shiftLabel") ?: ""
            val appearanceRaw = parser.getAttributeValue(null, "appearance") ?: "normal"
            // Any appearance not in CustomButton.MODIFIER_TYPES is replaced by "normal".
            val appearance = if (appearanceRaw in CustomButton.MODIFIER_TYPES) appearanceRaw else "normal"
            val repeatable = parser.getAttributeValue(null, "repeatable")?.toBoolean() ?: false
            val mouseButton = parser.getAttributeValue(null, "mouseButton")?.toIntOrNull() ?: 0
            val modifiersAttr = parser.getAttributeValue(null, "modifiers") ?: ""
            val modifiers = if (modifiersAttr.isBlank()) {
                emptyList()
            } else {
                // Entries that are not integers are dropped, so "59, x,113" gives [59, 113].
                modifiersAttr.split(",").mapNotNull { it.trim().toIntOrNull() }
            }

            return CustomButton(
                row = row,
                col = col,
                width = width.coerceAtLeast(1),
                widthF = widthFactor.coerceAtLeast(0.1f),
                actionType = actionType,
                keyCode = keyCode,
                modifiers = modifiers,
                text = text,
                delayMs = delayMs.coerceAtLeast(0),
                label = label,
                shiftLabel = shiftLabel,
                appearance = appearance,
                repeatable = repeatable,
                mouseButton = mouseButton
            )
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Holds only the asset themes; custom themes are never cached here.
     */
    @JvmField var cachedThemes: List<Theme>? = null

    /**
     * Built-in themes come first and custom themes follow, so findTheme returns the built-in one
     * when both share an id.
     */
    @JvmStatic
    fun loadThemes(context: Context): List<Theme> {
        val builtin = cachedThemes ?: loadBuiltinThemes(context).also { cachedThemes = it }
        val custom = ThemeStorage.loadCustomThemes(context).map { it.toTheme() }
        return builtin + custom
    }

    @JvmStatic
    fun findTheme(context: Context, themeId: String): Theme? {
        // Reads the custom themes from storage on every lookup.
        return loadThemes(context).find { it.id == themeId }
    }

    /**
     * Ignores cachedThemes, so a direct call re-reads the assets. The result is sorted by display
     * name, then by id.
     */
    @JvmStatic
    fun loadBuiltinThemes(context: Context): List<Theme> {
        val result = mutableListOf<Theme>()
        try {
            val files = context.assets.list("themes")?.filter { it.endsWith(".xml") } ?: emptyList()
            for (file in files) {
                try {
                    context.assets.open("themes/$file").use { input ->
                        val parsed = parseThemeXml(input)
                        if (parsed != null) {
                            // Copies the parsed theme only to set fileName, which parseThemeXml
                            // leaves empty.
                            result.add(Theme(
                                id = parsed.id,
                                displayName = parsed.displayName,
                                description = parsed.description,
                                version = parsed.version,
                                author = parsed.author,
                                colors = parsed.colors,
                                fileName = file
                            ))
                        }
                    }
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
        result.sortWith(compareBy<Theme>({ it.displayName }, { it.id }))
        return result
    }

    /**
     * Uses the same pull-parser walk as parseLayoutXml. Outside <colors>, element text fills the
     * metadata. Inside <colors>, each child tag name becomes a color key and its text is parsed
     * with Color.parseColor. The id may come from <id> or <n>; exportThemeXml writes <n>.
     */
    @JvmStatic
    fun parseThemeXml(inputStream: InputStream): Theme? {
        try {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(inputStream, "UTF-8")
            var id = ""
            var displayName = ""
            var description = ""
            var version = 1
            var author = ""
            val colors = mutableMapOf<String, Int>()
            var inColors = false
            var currentTag = ""
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        currentTag = parser.name
                        if (parser.name == "colors") inColors = true
                    }
                    XmlPullParser.TEXT -> {
                        val text = parser.text?.trim() ?: ""
                        if (text.isNotEmpty()) {
                            if (inColors) {
                                try {
                                    // Color.parseColor throws on text it cannot read. The local
                                    // catch drops only that one color, not the theme.
                                    colors[currentTag] = Color.parseColor(text.trim())
                                } catch (_: Exception) {
                                }
                            } else {
                                when (currentTag) {
                                    "id", "n" -> id = text
                                    "displayName" -> displayName = text
                                    "description" -> description = text
                                    "version" -> version = text.toIntOrNull() ?: 1
                                    "author" -> author = text
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "colors") inColors = false
                        currentTag = ""
                    }
                }
                eventType = parser.next()
            }
            inputStream.close()
            if (id.isEmpty()) return null
            val defaultDisplayName = if (displayName.isEmpty()) id.replaceFirstChar { it.uppercase() } else displayName
            // fileName is left empty here; loadBuiltinThemes sets it from the asset name.
            return Theme(id, defaultDisplayName, description, version, author, colors, "")
        } catch (_: Exception) {
            return null
        }
    }

    /**
     * Reads the per-mode flag. If the mode key is absent but the old mode-less key exists, the old
     * value is first copied to both mode keys, overwriting the other mode's value if it had one.
     * Because the mode key then exists, the migration runs only once. Without any stored flag, the
     * layout's enabledByDefault is used, or true for an unknown id.
     */
    @JvmStatic
    fun isLayoutEnabled(context: ContextWrapper, layoutId: String, mode: OverlayMode): Boolean {
        val prefs = context.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
        val specificKey = prefKey(layoutId, mode)
        val legacyKey = "layout_enabled_$layoutId"
        if (!prefs.contains(specificKey) && prefs.contains(legacyKey)) {
            val legacyValue = prefs.getBoolean(legacyKey, true)
            // apply() updates the in-memory preferences at once, so the getBoolean below already
            // sees the migrated value.
            prefs.edit()
                .putBoolean(prefKey(layoutId, OverlayMode.OVERLAY), legacyValue)
                .putBoolean(prefKey(layoutId, OverlayMode.IME), legacyValue)
                .apply()
        }
        // Uses the cached layout list; after the first load no assets are read.
        val defaultEnabled = loadLayouts(context).find { it.id == layoutId }?.enabledByDefault ?: true
        return prefs.getBoolean(specificKey, defaultEnabled)
    }

    /**
     * Keeps the sort order of loadLayouts and checks the flag for each layout in the given mode.
     */
    @JvmStatic
    fun enabledLayouts(service: Service, mode: OverlayMode): List<LayoutConfig> {
        return loadLayouts(service).filter { isLayoutEnabled(service, it.id, mode) }
    }

    /**
     * The keyboards shown as tabs in a mode: the enabled built-in layouts that carry a grid, then
     * the mode's custom layouts. Built-in entries without a grid (the pads) have views of their own.
     */
    @JvmStatic
    fun loadLayouts(service: Service, mode: OverlayMode): List<CustomLayout> =
        enabledLayouts(service, mode).mapNotNull { it.customLayout } + loadCustomLayouts(service, mode)

    /**
     * The flag key is "layout_enabled_" + id + "_" + mode.label, so each mode has its own flag for
     * the same layout.
     */
    @JvmStatic
    fun prefKey(layoutId: String, mode: OverlayMode) = "layout_enabled_${layoutId}_${mode.label}"

    // Built-in layouts that carry a button grid, as entries for the layout list
    @JvmStatic
    fun gridLayoutEntries(context: Context): List<PresetInfo> {
        // Configs without a grid are skipped. Each entry's lambda returns the same parsed
        // CustomLayout instance every time.
        return loadLayouts(context).mapNotNull { config ->
            config.customLayout?.let { layout ->
                PresetInfo(config.id, config.displayName, config.description) { layout }
            }
        }
    }

    /**
     * Any category other than the three listed, including the default "keyboard", gets the
     * "Normal" label.
     */
    @JvmStatic
    fun categoryLabel(category: String): String {
        return when (category) {
            "modifier" -> "Modifier (Shift, Ctrl…)"
            "action" -> "Action (Enter, Backspace…)"
            "special" -> "Special (Tab, Esc, F-keys…)"
            else -> "Normal (letters, digits…)"
        }
    }

    /**
     * Searches only the custom layouts stored for that mode, not the built-in ones.
     */
    @JvmStatic
    fun findCustomLayout(context: Context, mode: OverlayMode, layoutId: String): CustomLayout? {
        return loadCustomLayouts(context, mode).find { it.id == layoutId }
    }

    @JvmStatic
    fun loadCustomLayouts(context: Context, mode: OverlayMode): List<CustomLayout> {
        val prefs = context.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
        // Custom layouts are one JSON array string per mode. A missing key or malformed JSON gives
        // an empty list, and single bad entries are dropped by parseLayoutJson.
        val json = prefs.getString("custom_layouts_${mode.label}", null) ?: return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i -> parseLayoutJson(arr.optJSONObject(i)) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    @JvmStatic
    fun upsertCustomLayout(context: Context, mode: OverlayMode, layout: CustomLayout) {
        // A layout with an existing id is replaced in place and keeps its position; otherwise it
        // is appended. The list comes from loadCustomLayouts, so entries that failed to parse are
        // left out of what gets saved.
        val current = ArrayList(loadCustomLayouts(context, mode))
        val index = current.indexOfFirst { it.id == layout.id }
        if (index >= 0) {
            current[index] = layout
        } else {
            current.add(layout)
        }
        saveCustomLayouts(context, mode, current)
    }

    /**
     * Replaces the whole stored array for the mode. isBuiltin is not written; parseLayoutJson sets
     * it to false on load.
     */
    @JvmStatic
    fun saveCustomLayouts(context: Context, mode: OverlayMode, layouts: ArrayList<CustomLayout>) {
        val prefs = context.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
        val arr = JSONArray()
        layouts.forEach { layout ->
            val root = JSONObject().apply {
                put("id", layout.id)
                put("name", layout.name)
                put("rows", layout.rows)
                put("cols", layout.columns)
                val buttonsOut = JSONArray()
                layout.buttons.forEach { btn -> buttonsOut.put(btn.toJson()) }
                put("buttons", buttonsOut)
            }
            arr.put(root)
        }
        // apply() writes asynchronously; later reads in this process already see the new string.
        prefs.edit().putString("custom_layouts_${mode.label}", arr.toString()).apply()
    }

    /**
     * Writes the format parseLayoutXml reads, with fixed description, category "custom" and order
     * 1000. Button attributes equal to the parser's defaults are left out, so they come back the
     * same on import. The writer is flushed but not closed.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun exportLayoutXml(layout: CustomLayout, writer: OutputStreamWriter) {
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
        writer.write("<layout>\n")
        val id = escapeXml(layout.id)
        writer.write("    <id>$id</id>\n")
        writer.write("    <displayName>${escapeXml(layout.name)}</displayName>\n")
        writer.write("    <description>${escapeXml("Exported custom layout")}</description>\n")
        writer.write("    <category>${escapeXml("custom")}</category>\n")
        writer.write("    <order>1000</order>\n")
        writer.write("    <enabledByDefault>true</enabledByDefault>\n")
        // viewId and tabId use the escaped id with the same prefixes parseLayoutXml would supply
        // by default.
        writer.write("    <viewId>layout_$id</viewId>\n")
        writer.write("    <tabId>tab_$id</tabId>\n")
        writer.write("    <rows>${layout.rows}</rows>\n")
        writer.write("    <cols>${layout.columns}</cols>\n")
        writer.write("    <buttons>\n")
        layout.buttons.forEach { btn ->
            writer.write("        <button")
            writer.write(" row=\"${btn.row}\"")
            writer.write(" col=\"${btn.column}\"")
            writer.write(" width=\"${btn.width}\"")
            // widthF is written only when it differs from width: width 2 with widthF 2.0 writes
            // nothing extra, while widthF 1.5 is written.
            if (btn.widthFactor != btn.width.toFloat()) {
                writer.write(" widthF=\"${btn.widthFactor}\"")
            }
            writer.write(" actionType=\"${escapeXmlAttr(btn.actionType)}\"")
            if (btn.keyCode != 0) {
                writer.write(" keyCode=\"${btn.keyCode}\"")
            }
            if (btn.modifiers.isNotEmpty()) {
                // Joined with commas to match the split in parseButtonXml.
                writer.write(" modifiers=\"${btn.modifiers.joinToString(",")}\"")
            }
            if (btn.text.isNotEmpty()) {
                writer.write(" text=\"${escapeXmlAttr(btn.text)}\"")
            }
            if (btn.delayMs != 50) {
                writer.write(" delayMs=\"${btn.delayMs}\"")
            }
            if (btn.label.isNotEmpty()) {
                writer.write(" label=\"${escapeXmlAttr(btn.label)}\"")
            }
            if (btn.shiftLabel.isNotEmpty()) {
                writer.write(" shiftLabel=\"${escapeXmlAttr(btn.shiftLabel)}\"")
            }
            if (btn.appearance != "normal") {
                writer.write(" appearance=\"${escapeXmlAttr(btn.appearance)}\"")
            }
            if (btn.repeatable) {
                writer.write(" repeatable=\"true\"")
            }
            // mouseButton is written only for mouse_click buttons; for any other action type it
            // comes back as 0 on import.
            if (btn.actionType == "mouse_click" && btn.mouseButton != 0) {
                writer.write(" mouseButton=\"${btn.mouseButton}\"")
            }
            writer.write("/>\n")
        }
        writer.write("    </buttons>\n")
        writer.write("</layout>\n")
        writer.flush()
    }

    /**
     * Writes the id as <n>, which parseThemeXml accepts in place of <id>. Colors named in
     * ThemeStorage.defaults come first in that order, then any other keys; entries in defaults
     * with no value are skipped.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun exportThemeXml(themeId: String, themeName: String, colors: Map<String, Int>, writer: OutputStreamWriter) {
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
        writer.write("<theme>\n")
        writer.write("    <n>${escapeXml(themeId)}</n>\n")
        writer.write("    <displayName>${escapeXml(themeName)}</displayName>\n")
        writer.write("    <description>${escapeXml("Exported custom theme")}</description>\n")
        writer.write("    <version>1</version>\n")
        writer.write("    <author>${escapeXml("User")}</author>\n")
        writer.write("    <colors>\n")
        val allColorKeys = ThemeStorage.defaults
        allColorKeys.forEach { key ->
            val value = colors[key]
            if (value != null) {
                val hex = colorToHex(value)
                writer.write("        <$key>$hex</$key>\n")
            }
        }
        colors.forEach { (key, value) ->
            if (key !in allColorKeys) {
                val hex = colorToHex(value)
                writer.write("        <${escapeXml(key)}>$hex</${escapeXml(key)}>\n")
            }
        }
        writer.write("    </colors>\n")
        writer.write("</theme>\n")
        writer.flush()
    }

    /**
     * Escapes only &, < and > for element text; quotes stay as they are.
     */
    @JvmStatic
    fun escapeXml(value: String): String {
        // "&" must be replaced first; otherwise the "&" in "&lt;" would become "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }

    /**
     * Adds quote escaping for attribute values, so `a"b` becomes `a&quot;b`.
     */
    @JvmStatic
    fun escapeXmlAttr(value: String): String {
        return escapeXml(value).replace("\"", "&quot;").replace("'", "&apos;")
    }

    /**
     * Opaque colors are written as 6 hex digits, others as 8 with alpha first. 0xFF336699 gives
     * "#336699" and 0x80336699 gives "#80336699"; both forms are read back by Color.parseColor.
     */
    @JvmStatic
    fun colorToHex(color: Int): String {
        // ushr keeps the alpha byte non-negative for colors whose top bit is set.
        val alpha = (color ushr 24) and 0xFF
        return if (alpha == 0xFF) {
            "#%06X".format(0xFFFFFF and color)
        } else {
            "#%08X".format(color)
        }
    }

    /**
     * A missing or blank id rejects the layout. Rows default to 3 and are clamped to 1..8, cols
     * default to 5 and are clamped to 1..26, and buttons are checked against the clamped size, so
     * rows 12 becomes 8 and buttons in rows 8..11 are dropped.
     */
    @JvmStatic
    fun parseLayoutJson(obj: JSONObject?): CustomLayout? {
        if (obj == null) return null
        return try {
            val loadedId = obj.optString("id").takeIf { it.isNotBlank() } ?: return null
            val loadedName = obj.optString("name", "Custom")
            val loadedRows = obj.optInt("rows", 3).coerceIn(1, 8)
            val loadedCols = obj.optInt("cols", 5).coerceIn(1, 26)
            val buttons = obj.optJSONArray("buttons") ?: JSONArray()
            val loadedButtons = (0 until buttons.length()).mapNotNull { idx ->
                parseButtonJson(buttons.optJSONObject(idx), loadedRows, loadedCols)
            }
            CustomLayout(
                id = loadedId,
                name = loadedName,
                rows = loadedRows,
                cols = loadedCols,
                buttons = loadedButtons,
                isBuiltin = false
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Drops a button whose cell lies outside the grid. Width is clamped to the columns left to the
     * right of the start cell: with cols 5, col 3 and width 4, maxW is 2, so width becomes 2 and
     * widthF is capped at 2.0.
     */
    @JvmStatic
    fun parseButtonJson(obj: JSONObject?, rows: Int, cols: Int): CustomButton? {
        if (obj == null) return null
        return try {
            val r = obj.optInt("row", -1)
            val c = obj.optInt("col", -1)
            if (r !in 0 until rows || c !in 0 until cols) return null
            val loadedWidth = obj.optInt("width", 1)
            val maxW = (cols - c).coerceAtLeast(1)
            val safeWidth = loadedWidth.coerceIn(1, maxW)
            // widthF defaults to the already clamped width, is raised to at least 0.1, then capped
            // at maxW.
            val loadedWidthFactor = obj.optDouble("widthF", safeWidth.toDouble()).toFloat().coerceAtLeast(0.1f)
            val safeWidthFactor = loadedWidthFactor.coerceAtMost(maxW.toFloat())
            val loadedModifiers = obj.optJSONArray("modifiers")
            val modifiers = if (loadedModifiers == null) emptyList<Int>() else {
                // Unlike the XML path, non-numeric entries are not dropped here: optInt turns them
                // into 0.
                List(loadedModifiers.length()) { i -> loadedModifiers.optInt(i) }
            }
            val loadedAppearance = obj.optString("appearance", "normal").let {
                if (it in CustomButton.MODIFIER_TYPES) it else "normal"
            }
            CustomButton(
                row = r,
                col = c,
                width = safeWidth,
                widthF = safeWidthFactor,
                actionType = obj.optString("actionType", "empty"),
                keyCode = obj.optInt("keyCode", 0),
                modifiers = modifiers,
                text = obj.optString("text", ""),
                delayMs = obj.optInt("delayMs", 50).coerceAtLeast(0),
                label = obj.optString("label", ""),
                shiftLabel = obj.optString("shiftLabel", ""),
                appearance = loadedAppearance,
                repeatable = obj.optBoolean("repeatable", false),
                mouseButton = obj.optInt("mouseButton", 0)
            )
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Does nothing when no pad holds a slot. Otherwise it passes 1 when a single pad holds a slot
     * and 2 when more do, then clears the mapping so the next pad again gets slot 0.
     */
    @JvmStatic
    fun releasePressedPads(service: OverlayKeyboardService) {
        if (service.getPadIdToSlot().isEmpty()) return
        // ACTION_CANCEL отменяет touch-жест для всех активных слотов.
        service.injectTouchEventMulti(MotionEvent.ACTION_CANCEL, 0, if (service.getPadIdToSlot().size < 2) 1 else 2)
        service.getPadIdToSlot().clear()
    }

    /**
     * A pad keeps its slot until the mapping is cleared. A new pad gets 0, or 1 if 0 is taken.
     * With 0 and 1 both in use, a further pad gets no slot (-1): only two pointers are injected.
     */
    @JvmStatic
    fun getSlotForPad(service: OverlayKeyboardService, padId: Int): Int {
        // A pad that already holds a slot gets the same slot back.
        if (service.getPadIdToSlot().containsKey(padId)) return service.getPadIdToSlot()[padId]!!
        // With {7:0}, pad 9 gets 1; with {7:0, 9:1}, a third pad gets -1, which is not stored.
        val nextSlot = if (!service.getPadIdToSlot().values.contains(0)) 0 else if (!service.getPadIdToSlot().values.contains(1)) 1 else -1
        if (nextSlot >= 0) service.getPadIdToSlot()[padId] = nextSlot
        return nextSlot
    }

    /**
     * On a merged display, the point passes through but is shifted past the first screen and hinge
     * when the primary display is used: a horizontal split, width 1080, hinge 84 and x 100 give
     * 1264. On a true single screen, view coordinates are scaled: viewW 500, target width 1000 and
     * x 250 give 500. The result is then clamped to the target area.
     */
    @JvmStatic
    fun mapTouchToScreen(service: OverlayKeyboardService, viewW: Float, viewH: Float, targetX: Float, targetY: Float): Pair<Float, Float> {
        var x = targetX
        var y = targetY
        if (service.isSingleMergedDisplay()) {
            val usePrimary = service.getUsePrimaryDisplay()
            if (service.getSplitHorizontally()) {
                if (usePrimary) x += service.getScreenWidth() + service.getHingeWidth()
            } else {
                if (usePrimary) y += service.getScreenHeight() + service.getHingeWidth()
            }
        } else if (service.isTrueSingleScreen()) {
            val totalH = computeTargetHeight(service)
            x = (x / viewW) * service.getTargetScreenWidth()
            y = (y / viewH) * totalH
        }
        val maxX = if (service.isSingleMergedDisplay()) service.getMergedDisplayWidth().toFloat() else service.getTargetScreenWidth().toFloat()
        val maxY = computeTargetHeight(service)
        x = x.coerceIn(0f, maxX)
        y = y.coerceIn(0f, maxY)
        return Pair(x, y)
    }

    /**
     * On a true single screen the target height excludes the keyboard overlay: 2000 - 700 = 1300,
     * and an overlay taller than the screen gives 1 instead of zero or less.
     */
    @JvmStatic
    fun computeTargetHeight(service: KeyboardHost): Float {
        return if (service.isSingleMergedDisplay()) service.getMergedDisplayHeight().toFloat()
        else if (service.isTrueSingleScreen()) {
            val h = service.getTargetScreenHeight() - service.getKeyboardOverlayHeight()
            (if (h < 1) 1 else h).toFloat()
        } else service.getTargetScreenHeight().toFloat()
    }

    /**
     * Clamps the shared cursor before moving the overlay so it never goes past the target bounds.
     * Then it shows the overlay if hidden and restyles the middle-click button if the view has
     * one.
     */
    @JvmStatic
    fun updateCursorOverlay(service: OverlayKeyboardService, view: View) {
        clampCursor(service)
        if (!service.isCursorOverlayShown()) {
            service.showCursorOverlay()
        }
        service.updateCursorOverlayPosition(cursorX, cursorY)
        view.findViewById<Button?>(ViewIds.scaled_mouse_middle_click)?.let {
            applyCursorButtonStyle(it, service.isCursorOverlayShown())
        }
    }

    // Highlights the middle-click button while the cursor overlay is shown
    @JvmStatic
    fun applyCursorButtonStyle(button: Button, active: Boolean) {
        // Always uses the OVERLAY-mode theme, whatever mode the button is shown in.
        val palette = ThemeManager.loadTheme(button.context, OverlayMode.OVERLAY)
        val textColor = palette.accentTextColor
        if (active) {
            val accentColor = palette.accentColor
            val keyColor = palette.keyColor
            button.background = ThemeManager.createBorderedRipple(accentColor, keyColor, textColor, ThemeManager.toDisplayColor(keyColor))
            button.setTextColor(textColor)
            return
        }
        ThemeManager.applyKeyStyle(button, palette, 2)
    }

    /**
     * A negative value means the cursor has not been placed yet; clampCursor then centers it.
     * These values are shared by all callers.
     */
    @JvmField var cursorX: Float = -1f
    @JvmField var cursorY: Float = -1f

    /**
     * Bounds are recomputed on every call, so a display change moves the cursor back inside the
     * new area.
     */
    @JvmStatic
    fun clampCursor(service: KeyboardHost) {
        // If either coordinate is unset, both are reset to the center: width 1080 and height 1300
        // give (540, 650).
        if (cursorX < 0f || cursorY < 0f) {
            val maxW = if (service.isSingleMergedDisplay()) service.getMergedDisplayWidth().toFloat() else service.getTargetScreenWidth().toFloat()
            val maxH = computeTargetHeight(service)
            cursorX = maxW / 2f
            cursorY = maxH / 2f
        }
        val maxW = if (service.isSingleMergedDisplay()) service.getMergedDisplayWidth().toFloat() else service.getTargetScreenWidth().toFloat()
        val maxH = computeTargetHeight(service)
        cursorX = cursorX.coerceIn(0f, maxW)
        cursorY = cursorY.coerceIn(0f, maxH)
    }

    /** A relative-mouse coordinate or mapped point kept inside 0..max. */
    @JvmStatic
    fun clampCursor(value: Float, max: Float): Float = value.coerceIn(0f, max)

    /** Touch state of the mouse pad: its left and right buttons hold an injected press. */
    @JvmField var tapHeld = false
    @JvmField var twoFingerHeld = false

    /** While set, pad moves drag (inject a move) and taps do not click; cursorLocked blocks taps. */
    @JvmField var cursorMode = false
    @JvmField var cursorLocked = false
}
