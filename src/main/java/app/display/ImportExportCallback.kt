/*
 * Handles the results of activities launched from the settings screen, picking a branch by the
 * request code fixed when the callback is built. The export and import branches first take and
 * clear an id that the activity stored before launching the picker. They then write or read the
 * chosen document through the content resolver as UTF-8 XML, using LayoutRepository. The import
 * branches replace the stored layout or theme under that same id, rebuild the activity's lists and
 * may restart a running overlay service after 200 ms. The other branches apply a chosen theme,
 * open a preset or blank-layout screen, or create a new custom layout and open it in the editor.
 */
package app.display

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.zendevo.keyboard.ListPickerActivity
import com.zendevo.keyboard.NewBlankLayoutActivity
import java.io.IOException
import java.io.OutputStreamWriter

/**
 * One instance serves one request code; the activity holds the shared state (pending ids,
 * restartPending, launchers) and is also the Context for storage, views and toasts.
 */
class ImportExportCallback(
    val activity: SettingsActivity,
    val requestCode: Int
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (requestCode) {
            0 -> {
                val result = result as ActivityResult
                // The pending id is read and cleared before any check, so a cancelled or failed
                // pick leaves no stale id behind for the next export.
                val layoutId = activity.pendingLayoutId
                activity.pendingLayoutId = null
                // A cancelled picker or a missing pending id ends here silently, with no toast.
                if (result.resultCode != Activity.RESULT_OK || layoutId == null) return
                val uri = result.data?.data ?: return
                val mode = activity.getCurrentMode()
                // The layout is looked up again by id in the current mode, so one deleted while
                // the picker was open gives the "not found" toast instead of an empty file.
                val layout = LayoutRepository.findCustomLayout(activity, mode, layoutId)
                if (layout == null) {
                    Toast.makeText(activity, "Layout not found.", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    // Mode "wt" truncates an existing document, so a shorter export leaves no old
                    // bytes at the end; a null stream becomes an IOException so that the catch
                    // below reports it.
                    activity.contentResolver.openOutputStream(uri, "wt")?.use { out ->
                        OutputStreamWriter(out, Charsets.UTF_8).use { w ->
                            LayoutRepository.exportLayoutXml(layout, w)
                        }
                    } ?: throw IOException("Could not open output stream")
                    Toast.makeText(activity, "Saved '${layout.name}'.", Toast.LENGTH_SHORT).show()
                }
                catch (e: Exception) {
                    // Any exception, from opening the stream or from writing the XML, is shown
                    // with its message and nothing is retried.
                    Toast.makeText(activity, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }

            1 -> {
                val result = result as ActivityResult
                // The import uses its own pending id, cleared at once in the same way as the
                // export id above.
                val layoutId = activity.pendingImportLayoutId
                activity.pendingImportLayoutId = null
                if (result.resultCode != Activity.RESULT_OK || layoutId == null) return
                val uri = result.data?.data ?: return
                val mode = activity.getCurrentMode()
                val layout = LayoutRepository.findCustomLayout(activity, mode, layoutId)
                if (layout == null) {
                    Toast.makeText(activity, "Layout not found.", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    val input = activity.contentResolver.openInputStream(uri)
                        ?: throw IOException("Could not open input stream")
                    // use closes the input stream after parsing, also when the parser throws.
                    val parsed = input.use { stream -> LayoutRepository.parseLayoutXml(stream) }
                    // A file that does not parse, or parses but has no layout, is rejected with a
                    // toast, and nothing is saved.
                    if (parsed?.layout == null) {
                        Toast.makeText(activity, "File doesn't contain a valid layout.", Toast.LENGTH_LONG).show()
                    }
                    else {
                        val imported = parsed!!.layout
                        // The replacement keeps the existing layout's id, so the upsert overwrites
                        // it in place; the file's metadata name is used unless blank, e.g. a blank
                        // meta name with a layout named "Numpad" gives "Numpad".
                        val replacement = CustomLayout(
                            id = layout.id,
                            name = parsed!!.meta.displayName.ifBlank { imported!!.name },
                            rows = imported!!.rows,
                            cols = imported.cols,
                            buttons = imported.buttons,
                            isBuiltin = false
                        )
                        LayoutRepository.upsertCustomLayout(activity, activity.getCurrentMode(), replacement)
                        // The list on screen is rebuilt from storage so that it shows the imported
                        // grid and name.
                        activity.buildCustomLayouts()
                        // The preview is restarted only in overlay mode and only when the service
                        // is already running: it is stopped now and started again 200 ms later on
                        // the main looper.
                        if (activity.getCurrentMode() == OverlayMode.OVERLAY &&
                            ServiceHolder.isServiceRunning()) {
                            ServiceHolder.stopOverlayService()
                            Handler(activity.mainLooper).postDelayed({
                                activity.startPreviewService()
                            }, 200)
                        }
                        Toast.makeText(activity, "Loaded into '${replacement.name}'.", Toast.LENGTH_SHORT).show()
                    }
                }
                catch (e: Exception) {
                    Toast.makeText(activity, "Load failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }

            2 -> {
                val result = result as ActivityResult
                // Theme export follows the same steps as the layout export, using the pending
                // export theme id and ThemeStorage.
                val themeId = activity.pendingExportThemeId
                activity.pendingExportThemeId = null
                if (result.resultCode != Activity.RESULT_OK || themeId == null) return
                val uri = result.data?.data ?: return
                val theme = ThemeStorage.findTheme(activity, themeId)
                if (theme == null) {
                    Toast.makeText(activity, "Theme not found.", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    // The name is read once and used both in the written XML and in the toast.
                    val displayName = theme.displayName
                    activity.contentResolver.openOutputStream(uri, "wt")?.use { out ->
                        OutputStreamWriter(out, Charsets.UTF_8).use { writer ->
                            LayoutRepository.exportThemeXml(theme.id, displayName, theme.colors, writer)
                        }
                    } ?: throw IOException("Could not open output stream")
                    Toast.makeText(activity, "Saved '$displayName'.", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(activity, "Save failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }

            3 -> {
                val result = result as ActivityResult
                val themeId = activity.pendingImportThemeId
                activity.pendingImportThemeId = null
                if (result.resultCode != Activity.RESULT_OK || themeId == null) return
                val uri = result.data?.data ?: return
                val theme = ThemeStorage.findTheme(activity, themeId)
                if (theme == null) {
                    Toast.makeText(activity, "Theme not found.", Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    val input = activity.contentResolver.openInputStream(uri)
                        ?: throw IOException("Could not open input stream")
                    // The stream is closed by use after parsing, whether the parse returns or
                    // throws.
                    val parsed = input.use { stream -> LayoutRepository.parseThemeXml(stream) }
                    // A file that does not parse, or a theme with no colors, counts as invalid and
                    // is not saved.
                    if (parsed == null || parsed!!.colors.isEmpty()) {
                        Toast.makeText(activity, "File doesn't contain a valid theme.", Toast.LENGTH_LONG).show()
                    }
                    else {
                        val colors = parsed!!.colors
                        // A blank name in the file falls back to the existing theme's name; the
                        // saved theme keeps the original id, so it replaces that theme rather than
                        // adding one.
                        val name = parsed!!.displayName.ifBlank { theme.displayName }
                        ThemeStorage.saveTheme(activity, CustomTheme(theme.id, name, colors))
                        // The steps run in order: clear the theme cache, rebuild the custom theme
                        // list, rebuild the picker, then reapply colors to this screen.
                        ThemeManager.clearCache()
                        activity.buildCustomThemes()
                        activity.setupThemePicker()
                        activity.applyThemeColors()
                        // Unlike the layout import, this restart does not depend on the mode: any
                        // running service is stopped and started again after 200 ms.
                        if (ServiceHolder.isServiceRunning()) {
                            ServiceHolder.stopOverlayService()
                            Handler(activity.mainLooper).postDelayed({
                                activity.startPreviewService()
                            }, 200)
                        }
                        Toast.makeText(activity, "Loaded into '$name'.", Toast.LENGTH_SHORT).show()
                    }
                }
                catch (e: Exception) {
                    Toast.makeText(activity, "Load failed: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }

            4 -> {
                val result = result as ActivityResult
                // The result counts only if restartPending was set before launch and the pick
                // succeeded; every return in this branch clears the flag.
                if (!activity.restartPending || result.resultCode != Activity.RESULT_OK) { activity.restartPending = false; return }
                val chosenIdx = result.data?.getIntExtra("result_selected", -1) ?: -1
                // Index 0 and the -1 default both end here, so picker position n maps to theme n-1
                // below, e.g. position 3 selects themeIds[2].
                if (chosenIdx < 0 || chosenIdx <= 0) {
                    activity.restartPending = false; return
                }
                // The built-in themes are loaded once and kept in the cache, the same list that the
                // picker was built from
                val customs = LayoutRepository.cachedThemes
                    ?: LayoutRepository.loadBuiltinThemes(activity).also { LayoutRepository.cachedThemes = it }
                val themeIds = ArrayList(customs.map { it.id })
                val themeDisplayNames = ArrayList(customs.map { it.displayName })
                // A position past the end of the list falls back to the id "default"; with 4
                // themes, position 6 gives getOrNull(5) = null.
                val selected = themeIds.getOrNull(chosenIdx - 1) ?: "default"
                val currentTheme = ThemeManager.resolveThemeName(activity, activity.getCurrentMode())
                // Choosing the theme already in effect for this mode changes nothing further.
                if (selected == currentTheme) {
                    activity.restartPending = false; return
                }
                // The choice is saved for the current mode before the labels and colors are
                // refreshed.
                ThemeManager.saveTheme(activity, activity.getCurrentMode(), selected)
                // Either view may be absent from the current screen, so each is updated only when
                // found.
                val themeValueText = activity.findViewById<TextView>(ViewIds.theme_value_text)
                val themeDescription = activity.findViewById<TextView>(ViewIds.theme_description)
                if (themeValueText != null) {
                    // The label uses the same n-1 position as the id, with "Default" when the
                    // position is out of range.
                    themeValueText.text = "Current: ${themeDisplayNames.getOrNull(chosenIdx - 1) ?: "Default"}"
                }
                val theme = customs.getOrNull(chosenIdx - 1)
                if (theme != null && themeDescription != null) {
                    // An empty theme description is replaced by the general prompt text.
                    themeDescription.text = theme.description.ifEmpty { "Select a theme to customize the keyboard appearance" }
                }
                activity.applyThemeColors()
                activity.setupThemePicker()
                if (activity.getCurrentMode() == OverlayMode.OVERLAY &&
                    ServiceHolder.isServiceRunning()) {
                    ServiceHolder.stopOverlayService()
                    Handler(activity.mainLooper).postDelayed({
                        activity.startPreviewService()
                    }, 200)
                }
                activity.restartPending = false
            }

            // Position 0 opens the preset list and position 1 the blank-layout form; any other
            // value, including -1 from a missing extra, does nothing.
            5 -> {
                val result = result as ActivityResult
                if (result.resultCode != Activity.RESULT_OK) return
                val chosenIdx = result.data?.getIntExtra("result_selected", -1) ?: -1
                when (chosenIdx) {
                    0 -> {
                        val presets = LayoutRepository.gridLayoutEntries(activity)
                        val i = Intent(activity, ListPickerActivity::class.java)
                        i.putExtra("title", "Choose a preset to import")
                        // Options and subtitles come from the same preset list in the same order,
                        // so row i shows entry i's name and description.
                        i.putExtra("options", presets.map { it.displayName }.toTypedArray())
                        i.putExtra("subtitles", presets.map { it.description }.toTypedArray())
                        i.putExtra("mode_name", activity.getCurrentMode().name)
                        // The launcher must be registered before this branch runs; a null one
                        // throws here.
                        activity.presetPickerLauncher!!.launch(i)
                    }
                    1 -> {
                        val i = Intent(activity, NewBlankLayoutActivity::class.java)
                        i.putExtra("mode_name", activity.getCurrentMode().name)
                        activity.blankLayoutLauncher!!.launch(i)
                    }
                }
            }

            6 -> {
                val result = result as ActivityResult
                if (result.resultCode != Activity.RESULT_OK) return
                val chosenIdx = result.data?.getIntExtra("result_selected", -1) ?: -1
                if (chosenIdx < 0) return
                // The preset list is loaded again and indexed by the returned position; a position
                // past its end ends the branch quietly.
                val presets = LayoutRepository.gridLayoutEntries(activity)
                val preset = presets.getOrNull(chosenIdx)
                if (preset == null) return
                // The preset's builder produces the grid whose size and buttons are copied into
                // the new layout.
                val source = preset.builder()
                val resolvedName = "${preset.displayName} copy"
                // The new id is built from the current time in milliseconds.
                val newId = "custom_${System.currentTimeMillis()}"
                // Avoid name collisions by appending an incrementing number
                val existingNames = LayoutRepository.loadCustomLayouts(activity, activity.getCurrentMode()).map { it.name }.toSet()
                // Example: with "Grid copy" and "Grid copy 2" taken, the loop settles on "Grid
                // copy 3"; if "Grid copy" itself is free it is used as is, whatever numbered
                // copies exist.
                var nameToUse = resolvedName
                if (existingNames.contains(nameToUse)) {
                    var i = 2
                    while (existingNames.contains("$resolvedName $i")) i++
                    nameToUse = "$resolvedName $i"
                }
                val newLayout = CustomLayout(
                    id = newId,
                    name = nameToUse,
                    rows = source.rows,
                    cols = source.cols,
                    buttons = source.buttons,
                    isBuiltin = false
                )
                // The layout is stored before the editor is opened with its id.
                LayoutRepository.upsertCustomLayout(activity, activity.getCurrentMode(), newLayout)
                activity.openLayoutEditor(newId)
            }

            else -> {
                // Every other request code is read as the result of the new blank layout form.
                val result = result as ActivityResult
                if (result.resultCode != Activity.RESULT_OK) return
                val data = result.data ?: return
                // Only a missing name is replaced by "Custom"; an empty one is kept.
                val name = data.getStringExtra("result_name") ?: "Custom"
                // Missing extras give 3 rows and 5 columns; values out of range are clamped below,
                // e.g. 12 rows becomes 8 and 0 columns becomes 1.
                val rows = data.getIntExtra("result_rows", 3)
                val cols = data.getIntExtra("result_cols", 5)
                val id: String = "custom_${System.currentTimeMillis()}"
                // Rows pass through coerceIn with bounds 1 and 8, columns with 1 and 26. The
                // layout starts with no buttons.
                val def = CustomLayout(
                    id = id,
                    name = name,
                    rows = rows.coerceIn(1, 8),
                    cols = cols.coerceIn(1, 26),
                    buttons = emptyList(),
                    isBuiltin = false
                )
                // The empty layout is saved for the current mode before the editor is opened with
                // its id.
                LayoutRepository.upsertCustomLayout(activity, activity.getCurrentMode(), def)
                activity.openLayoutEditor(id)
            }
        }
    }
}
