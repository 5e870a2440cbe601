/*
 * Tests the overlay and input-method settings screens, each opened from the launcher entry that
 * the package manager resolves, with clicks on real views. Screens that ask for a result through
 * ListPickerActivity, NewBlankLayoutActivity or a document request are answered by building those
 * activities, or by feeding a result straight into the host with receiveResult. Checks read back
 * what the screens changed: preferences, LayoutRepository, ThemeManager and ThemeStorage state,
 * toasts, started intents and whether a running service stopped itself to be restarted. Every
 * service started through runOverlay is kept in a list and destroyed after each test.
 */
package com.zendevo.keyboard

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.display.CustomTheme
import app.display.LayoutRepository
import app.display.OverlayMode
import app.display.StringResources
import app.display.ThemeManager
import app.display.ThemeStorage
import app.display.ViewIds
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

/** What both settings screens do, each started from its launcher entry. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every service that runOverlay starts is added here so stopServices can destroy it; a test
     * that destroys one itself must also remove it from the list.
     */
    private val services = mutableListOf<ServiceController<OverlayKeyboardService>>()
    private val overlay = OverlayMode.OVERLAY

    @Before fun clearThemeCache() = ThemeManager.clearCache()
    @After fun stopServices() = services.forEach { it.destroy() }

    /** The launcher entry of [cls], as the package manager reads it from the manifest. */
    private fun launcher(cls: Class<*>): Intent {
        // Lists this package's MAIN/LAUNCHER activities; single fails if cls has no launcher entry
        // or has more than one.
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(main, 0).single { it.activityInfo.name == cls.name }
        return Intent(main).setClassName(app, entry.activityInfo.name)
    }

    private fun overlayScreen(permission: Boolean = true): ActivityController<OverlaySettingsActivity> {
        ShadowSettings.setCanDrawOverlays(permission)
        // The open_settings extra keeps the screen open; without it, and with the permission
        // granted, a launcher start only starts the service and finishes.
        val intent = launcher(OverlaySettingsActivity::class.java).putExtra("open_settings", true)
        return Robolectric.buildActivity(OverlaySettingsActivity::class.java, intent).setup()
    }

    private fun runOverlay(intent: Intent? = null) =
        Robolectric.buildService(OverlayKeyboardService::class.java, intent).create().startCommand(0, 1).also { services += it }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun startedService() = shadowOf(app).nextStartedService
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Asserts that performClick returned true, i.e. the view had a click listener that ran.
     */
    private fun Activity.click(id: Int) = assertTrue(v<View>(id).performClick())

    /** Clicks the view showing [label] (or its nearest clickable ancestor) under [root]. */
    private fun clickText(root: View, label: String) {
        // Depth-first search for the first TextView, Buttons included, whose text equals label
        // exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == label) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val hit = find(root) ?: throw AssertionError("no view '$label'")
        // Walks up from the hit to the first view with a click listener; if none exists, first
        // throws and the test fails.
        assertTrue(generateSequence(hit) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick())
    }

    /** Answers the screen's pending ListPickerActivity by tapping [option] in a real picker. */
    private fun pick(host: Activity, option: String) {
        // Takes and consumes the host's next for-result request, so it must follow the click that
        // started the picker, and each pick answers one request.
        val req = shadowOf(host).nextStartedActivityForResult
        assertEquals(ListPickerActivity::class.java.name, req.intent.component!!.className)
        val picker = Robolectric.buildActivity(ListPickerActivity::class.java, req.intent).setup().get()
        clickText(picker.window.decorView, option)
        assertTrue(picker.isFinishing)
        // The picker's own result code and intent are handed back, so the host goes through the
        // same path as after a real choice.
        shadowOf(host).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Answers the pending document request [action] with [file]. */
    private fun answerDocument(host: Activity, action: String, file: File): Intent {
        val req = shadowOf(host).nextStartedActivityForResult
        assertEquals(action, req.intent.action)
        // The answer is a file: URI to the given file, with RESULT_OK; the request intent is
        // returned so callers can check its extras.
        shadowOf(host).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return req.intent
    }

    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the dialog's positive button posts before the test reads state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertEditorOpened(host: Activity, layoutId: String) {
        // Consumes the next started activity and checks that it is the layout editor opened on
        // layoutId in overlay mode.
        val editor = shadowOf(host).nextStartedActivity
        assertEquals(CustomLayoutEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(layoutId, editor.getStringExtra("layout_id"))
        assertEquals("OVERLAY", editor.getStringExtra("mode_name"))
    }

    private fun newFromPreset(host: Activity): String {
        // Two pickers in a row: the first picks the source and the second picks the first built-in
        // grid layout; the new copy is the last custom layout.
        host.click(ViewIds.btn_new_custom_layout)
        pick(host, "Import a built-in preset")
        pick(host, LayoutRepository.gridLayoutEntries(app).first().displayName)
        val id = LayoutRepository.loadCustomLayouts(app, overlay).last().id
        assertEditorOpened(host, id)
        return id
    }

    @Test fun launchWithPermissionStartsOverlayAndCloses() {
        ShadowSettings.setCanDrawOverlays(true)
        val quick = Robolectric.buildActivity(OverlaySettingsActivity::class.java, launcher(OverlaySettingsActivity::class.java)).setup().get()
        // Without open_settings and with permission, the screen finishes at once and starts the
        // service.
        assertTrue(quick.isFinishing)
        assertEquals(OverlayKeyboardService::class.java.name, startedService().component!!.className)

        val kept = overlayScreen().get()
        assertFalse(kept.isFinishing)
        // nextStartedService consumed the earlier start, so null here means the kept screen
        // started no new service.
        assertNull(startedService())
    }

    @Test fun grantOverlayPermission() {
        val a = overlayScreen(permission = false).get()
        assertTrue(a.text(ViewIds.overlay_status_text).contains("KO - Overlay permission needed"))
        a.click(ViewIds.btn_overlay_permission)
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, req.intent.action)
        // The overlay-permission screen is opened for a result with request code 1001.
        assertEquals(1001, req.requestCode)

        ShadowSettings.setCanDrawOverlays(true)
        // The result is cancelled, yet the status reads granted: the screen re-reads the
        // permission itself instead of trusting the result code.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null)
        assertTrue(a.text(ViewIds.overlay_status_text).contains("OK - Overlay permission granted"))
        assertFalse(a.v<Button>(ViewIds.btn_overlay_permission).isEnabled)
        assertTrue(a.v<Button>(ViewIds.btn_toggle_overlay).isEnabled)
    }

    @Test fun startAndStopOverlay() {
        val a = overlayScreen().get()
        assertEquals("Start Overlay", a.text(ViewIds.btn_toggle_overlay))
        a.click(ViewIds.btn_toggle_overlay)
        // The service is run from the intent the screen started, and the status text is refreshed
        // within 300 ms.
        val service = runOverlay(startedService())
        idle(300)
        assertTrue(a.text(ViewIds.overlay_status_text).contains("OK - Overlay is active"))
        assertEquals("Stop Overlay", a.text(ViewIds.btn_toggle_overlay))

        a.click(ViewIds.btn_toggle_overlay)
        // Stopping makes the service stop itself; the test destroys it and removes it from the
        // list so stopServices doesn't destroy it again.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy(); services.remove(service) // Android destroys the service that stopped itself
        idle(300)
        assertTrue(a.text(ViewIds.overlay_status_text).contains("KO - Overlay is stopped"))
        assertEquals("Start Overlay", a.text(ViewIds.btn_toggle_overlay))
    }

    @Test fun swapKeyboardDisplay() {
        val service = runOverlay()
        val a = overlayScreen().get()
        assertEquals("Swap to PRIMARY Display", a.text(ViewIds.btn_swap_display))
        a.click(ViewIds.btn_swap_display)
        assertTrue(app.getSharedPreferences("keyboard_prefs", 0).getBoolean("use_primary_display", false))
        // The swap writes the preference and stops the running service; the restart comes only
        // after a delay, hence null before and the started service after 500 ms of idle.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertNull(startedService())
        idle(500)
        // The restart carries keep_display set to true.
        assertTrue(startedService().getBooleanExtra("keep_display", false))
        assertEquals("Swap to SECONDARY Display", a.text(ViewIds.btn_swap_display))
        assertTrue(a.text(ViewIds.overlay_status_text).contains("Keyboard display: PRIMARY (Display 0)"))
    }

    @Test fun statusAndDisplayInfo() {
        val c = overlayScreen()
        val status = c.get().text(ViewIds.overlay_status_text)
        assertTrue(status.contains("OK - Overlay permission granted") && status.contains("KO - Overlay is stopped"))
        // With the preference unset, the keyboard display is reported as SECONDARY (Display 1)
        // even while only display 0 exists.
        assertTrue(status.contains("Keyboard display: SECONDARY (Display 1)"))
        assertTrue(c.get().text(ViewIds.display_info_text).startsWith("Total displays: 1\n\nDisplay 0 (id=0)"))

        val second = ShadowDisplayManager.addDisplay("w800dp-h480dp")
        // Pausing and resuming makes the screen rebuild the display list, which now counts the
        // added display with its id.
        c.pause().resume()
        val info = c.get().text(ViewIds.display_info_text)
        assertTrue(info.startsWith("Total displays: 2"))
        assertTrue(info.contains("Display 1 (id=$second):"))
    }

    @Test fun imeScreen() {
        val c = Robolectric.buildActivity(ImeSettingsActivity::class.java, launcher(ImeSettingsActivity::class.java)).setup()
        val a = c.get()
        assertTrue(a.text(ViewIds.overlay_status_text).contains("KO - Keyboard not enabled"))
        a.click(ViewIds.btn_ime_enable)
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // The select button opens no activity.
        a.click(ViewIds.btn_ime_select) // the system's keyboard picker, a dialog rather than a screen
        assertNull(shadowOf(a).nextStartedActivity)

        val ime = ComponentName(app, OverlayKeyboardImeService::class.java)
        shadowOf(app.getSystemService(InputMethodManager::class.java)).setEnabledInputMethodInfoList(
            listOf(InputMethodInfo(ime.packageName, ime.className, "Keyboard", ImeSettingsActivity::class.java.name)))
        c.pause().resume()
        assertTrue(a.text(ViewIds.overlay_status_text).contains("OK - Keyboard enabled\nKO - Keyboard not selected"))
        // Selection is read from DEFAULT_INPUT_METHOD, which holds the component in its short
        // flattened form.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, ime.flattenToShortString())
        c.pause().resume()
        assertTrue(a.text(ViewIds.overlay_status_text).contains("OK - Keyboard selected"))
    }

    @Test fun pickThemeForThisModeOnly() {
        ThemeStorage.saveTheme(app, CustomTheme("red", "Red", mapOf("background" to Color.RED)))
        // Red is stored for both modes, so the later change shows that only the overlay mode's
        // choice moves.
        ThemeManager.saveTheme(app, overlay, "red")
        ThemeManager.saveTheme(app, OverlayMode.IME, "red")
        val service = runOverlay()
        val a = overlayScreen().get()
        val scroll = a.v<ViewGroup>(ViewIds.main_scroll_view)
        assertEquals(Color.RED, (scroll.background as ColorDrawable).color)
        assertEquals("Current: Red", a.text(ViewIds.theme_value_text))

        scroll.findViewWithTag<Button>("theme_picker_button").performClick()
        // Peeked rather than consumed, so the same request is still pending for pick after the
        // cancelled picker.
        val request = shadowOf(a).peekNextStartedActivityForResult().intent
        val options = request.getStringArrayExtra("options")!!
        val cancelled = Robolectric.buildActivity(ListPickerActivity::class.java, request).setup().get()
        clickText(cancelled.window.decorView, "Cancel")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        // The picker is offered exactly these three options, in this order.
        assertEquals(listOf("Custom", "Default", "Light"), options.toList())
        pick(a, "Light")
        assertEquals("light", ThemeManager.resolveThemeName(app, overlay))
        assertEquals("red", ThemeManager.resolveThemeName(app, OverlayMode.IME))
        // After Light is picked, the screen's background follows the overlay theme at once, and
        // the IME mode keeps red.
        assertEquals(ThemeManager.loadTheme(app, overlay).background, (scroll.background as ColorDrawable).color)
        assertNotEquals(Color.RED, (scroll.background as ColorDrawable).color)
        assertEquals("Current: Light", a.text(ViewIds.theme_value_text))
        // The description shown is that of the built-in theme at index 1.
        assertEquals(LayoutRepository.loadBuiltinThemes(app)[1].description, a.text(ViewIds.theme_description))
        // A theme change stops the running service, and it is started again after 200 ms.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        idle(200)
        assertEquals(OverlayKeyboardService::class.java.name, startedService().component!!.className)
    }

    @Test fun enableAndDisableBuiltInLayouts() {
        val service = runOverlay()
        val a = overlayScreen().get()
        // Row 0 stands for the first layout that LayoutRepository.loadLayouts returns.
        val row = a.v<ViewGroup>(ViewIds.layouts_container).getChildAt(0)
        val id = LayoutRepository.loadLayouts(app).first().id
        val box = row.v<CheckBox>(ViewIds.layout_checkbox)
        val was = box.isChecked
        assertEquals(was, LayoutRepository.isLayoutEnabled(app, id, overlay))
        box.performClick()
        // Toggling the box flips the layout only for overlay mode; the IME setting keeps its old
        // value.
        assertEquals(!was, LayoutRepository.isLayoutEnabled(app, id, overlay))
        assertEquals(was, LayoutRepository.isLayoutEnabled(app, id, OverlayMode.IME))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        idle(200)
        assertEquals(OverlayKeyboardService::class.java.name, startedService().component!!.className)

        // A click on the row itself toggles the checkbox back and stores the original value again.
        row.performClick() // a tap on the row toggles its checkbox
        assertEquals(was, box.isChecked)
        assertEquals(was, LayoutRepository.isLayoutEnabled(app, id, overlay))
    }

    @Test fun newCustomLayoutFromPresetAndFromScratch() {
        val a = overlayScreen().get()
        newFromPreset(a)
        val preset = LayoutRepository.gridLayoutEntries(app).first()
        val copy = LayoutRepository.loadCustomLayouts(app, overlay).single()
        // The first copy takes the preset's name plus " copy" and the same buttons; a second copy
        // of the same preset gets " copy 2".
        assertEquals("${preset.displayName} copy", copy.name)
        assertEquals(preset.builder().buttons, copy.buttons)
        newFromPreset(a)
        assertEquals("${preset.displayName} copy 2", LayoutRepository.loadCustomLayouts(app, overlay).last().name)

        a.click(ViewIds.btn_new_custom_layout)
        pick(a, "Create from scratch")
        val req = shadowOf(a).nextStartedActivityForResult
        val dropped = Robolectric.buildActivity(NewBlankLayoutActivity::class.java, req.intent).setup().get()
        // Cancelling the blank-layout form returns RESULT_CANCELED; the request is then answered
        // by a fresh form built from the same intent.
        clickText(dropped.window.decorView, "Cancel")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dropped).resultCode)
        val form = Robolectric.buildActivity(NewBlankLayoutActivity::class.java, req.intent).setup().get()
        // The form's EditTexts are collected in tree order and destructured as name, rows, cols.
        val (name, rows, cols) = ArrayList<EditText>().also { collect(form.window.decorView, it) }
        name.setText("  "); rows.setText("12"); cols.setText("x")
        clickText(form.window.decorView, "Create")
        shadowOf(a).receiveResult(req.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        val blank = LayoutRepository.loadCustomLayouts(app, overlay).last()
        // Worked example: a blank name, 12 rows and "x" columns come back as the name "Custom", 8
        // rows and 5 columns, with no buttons.
        assertEquals(listOf("Custom", 8, 5), listOf(blank.name, blank.rows, blank.cols))
        assertTrue(blank.buttons.isEmpty())
        assertEditorOpened(a, blank.id)
    }

    private fun collect(v: View, out: MutableList<EditText>) {
        // Pre-order collection of every EditText under v, added to out.
        if (v is EditText) out += v
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { collect(g.getChildAt(it), out) } }
    }

    @Test fun editDeleteSaveAndLoadCustomLayout() {
        val c = overlayScreen()
        val a = c.get()
        val first = newFromPreset(a)
        a.click(ViewIds.btn_new_custom_layout)
        pick(a, "Create from scratch")
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("result_name", "Blank").putExtra("result_rows", 2).putExtra("result_cols", 3))
        val blank = LayoutRepository.loadCustomLayouts(app, overlay).last().id
        // Consumes the editor launch so that later assertEditorOpened calls see the next one.
        shadowOf(a).nextStartedActivity
        // The resume rebuilds the custom-layout rows: row 0 is the preset copy and row 1 the blank
        // layout.
        c.pause().resume()
        val rows = a.v<ViewGroup>(ViewIds.custom_layouts_container)

        clickText(rows.getChildAt(0), "Edit")
        assertEditorOpened(a, first)

        val file = File.createTempFile("layout", ".xml")
        clickText(rows.getChildAt(0), "Save")
        // The file name suggested for the save is "layout_" plus the layout name plus ".xml", and
        // the XML written holds that name.
        assertEquals("layout_QWERTY copy.xml", answerDocument(a, Intent.ACTION_CREATE_DOCUMENT, file).getStringExtra(Intent.EXTRA_TITLE))
        assertTrue(file.readText().contains("<displayName>QWERTY copy</displayName>"))
        assertEquals("Saved 'QWERTY copy'.", ShadowToast.getTextOfLatestToast())

        clickText(rows.getChildAt(1), "Load") // the exported file into the blank layout
        answerDocument(a, Intent.ACTION_OPEN_DOCUMENT, file)
        val original = LayoutRepository.findCustomLayout(app, overlay, first)!!
        val loaded = LayoutRepository.findCustomLayout(app, overlay, blank)!!
        // Loading the exported file into the blank layout replaces everything but its id, the name
        // included, as the toast confirms.
        assertEquals(original.copy(id = blank), loaded)
        assertEquals("Loaded into 'QWERTY copy'.", ShadowToast.getTextOfLatestToast())

        file.writeText("not a layout")
        clickText(rows.getChildAt(1), "Load")
        answerDocument(a, Intent.ACTION_OPEN_DOCUMENT, file)
        // A file that does not parse leaves the layout unchanged and only shows the error toast.
        assertEquals("File doesn't contain a valid layout.", ShadowToast.getTextOfLatestToast())
        assertEquals(loaded, LayoutRepository.findCustomLayout(app, overlay, blank))

        clickText(rows.getChildAt(1), "Delete")
        // The delete waits for the dialog's confirmation; afterwards only the first layout
        // remains, with one row on screen.
        confirmDialog()
        assertEquals(listOf(first), LayoutRepository.loadCustomLayouts(app, overlay).map { it.id })
        assertEquals(1, rows.childCount)
    }

    @Test fun customThemes() {
        ThemeStorage.saveTheme(app, CustomTheme("blue", "Blue", mapOf("background" to Color.BLUE, "accent" to Color.CYAN)))
        val a = overlayScreen().get()
        a.click(ViewIds.btn_new_custom_theme)
        val editor = shadowOf(a).nextStartedActivity
        assertEquals(CustomThemeEditorActivity::class.java.name, editor.component!!.className)
        // A new theme opens the editor without a theme_id, whereas Edit below passes the theme's
        // id.
        assertFalse(editor.hasExtra("theme_id"))

        val rows = a.v<ViewGroup>(ViewIds.custom_themes_container)
        clickText(rows, "Set")
        // Set applies the theme to overlay mode only and recolours the screen at once; the IME
        // mode stays on default.
        assertEquals("blue", ThemeManager.resolveThemeName(app, overlay))
        assertEquals("default", ThemeManager.resolveThemeName(app, OverlayMode.IME))
        assertEquals(Color.BLUE, (a.v<View>(ViewIds.main_scroll_view).background as ColorDrawable).color)
        clickText(rows, "Edit")
        assertEquals("blue", shadowOf(a).nextStartedActivity.getStringExtra("theme_id"))

        val file = File.createTempFile("theme", ".xml")
        clickText(rows, "Save")
        assertEquals("theme_Blue.xml", answerDocument(a, Intent.ACTION_CREATE_DOCUMENT, file).getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("Saved 'Blue'.", ShadowToast.getTextOfLatestToast())
        // The replace is case-sensitive, so the display name changes to Navy while the id "blue"
        // is left as it is.
        file.writeText(file.readText().replace("Blue", "Navy"))
        clickText(rows, "Load")
        answerDocument(a, Intent.ACTION_OPEN_DOCUMENT, file)
        assertEquals(CustomTheme("blue", "Navy", mapOf("background" to Color.BLUE, "accent" to Color.CYAN)),
            ThemeStorage.findTheme(app, "blue")!!.let { it.copy(colors = it.colors.filterKeys { k -> k in setOf("background", "accent") }) })

        clickText(rows, "Delete")
        confirmDialog()
        assertNull(ThemeStorage.findTheme(app, "blue"))
        // Deleting the theme that overlay mode uses sends that mode back to default, and the list
        // shows its empty message.
        assertEquals("default", ThemeManager.resolveThemeName(app, overlay))
        assertEquals("No custom themes.", (rows.getChildAt(0) as TextView).text.toString())
    }

    @Test fun openWebsite() {
        val a = overlayScreen().get()
        a.click(ViewIds.btn_open_website)
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The link opened is read from the app's string resources.
        assertEquals(Uri.parse(a.getString(StringResources.website_url)), view.data)
    }

    @Test fun moveToRequestedDisplayAndBack() {
        // Activities get display-bound contexts, as on a device, so that Activity.getDisplay works.
        System.setProperty("robolectric.createActivityContexts", "true")
        // The property is cleared in finally so that later tests get the normal activity contexts
        // even if this one fails.
        try { moveToDisplayAndBack() } finally { System.clearProperty("robolectric.createActivityContexts") }
    }

    private fun moveToDisplayAndBack() {
        val second = ShadowDisplayManager.addDisplay("w800dp-h480dp")
        val c = overlayScreen()
        // A new intent that asks for another display makes the screen finish and relaunch itself
        // there after a delay.
        c.newIntent(Intent(c.get().intent).putExtra("target_display_id", second))
        assertTrue(c.get().isFinishing)
        idle(200)
        val relaunch = shadowOf(app).nextStartedActivityForResult
        // The relaunch carries -2 as its target so that it does not move again, keeps
        // open_settings, and names the display in its launch options.
        assertEquals(-2, relaunch.intent.getIntExtra("target_display_id", 0))
        assertTrue(relaunch.intent.getBooleanExtra("open_settings", false))
        assertEquals(second, relaunch.options.getInt("android.activity.launchDisplayId"))

        val moved = Robolectric.buildActivity(OverlaySettingsActivity::class.java, relaunch.intent).setup()
        assertFalse(moved.get().isFinishing)
        // On the moved screen, a request for display 0 leaves it open and sets targetDisplayId to
        // 0.
        moved.newIntent(Intent(relaunch.intent).putExtra("target_display_id", 0))
        assertFalse(moved.get().isFinishing)
        assertEquals(0, moved.get().targetDisplayId)
    }
}
