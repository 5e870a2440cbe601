/*
 * Runs OverlayKeyboardImeService against a real EditText. The FocusedEditor shadow returns the
 * EditText's InputConnection as the current connection, and PickerRecorder counts input-method
 * picker requests. setUp turns off the qwerty layout for IME mode and stores two custom layouts,
 * so the input view shows exactly the "Keys" and "Digits" tabs. The editor's key listener copies
 * every KeyEvent, and `sent` reads them back as text after idling the main looper so posted sends
 * have run. Touches are dispatched as raw MotionEvents, which exercises press, hold and release
 * handling such as repeat and held modifiers.
 */
package com.zendevo.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.inputmethodservice.InputMethodService
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.display.CustomButton
import app.display.CustomLayout
import app.display.CustomTheme
import app.display.LayoutRepository
import app.display.OverlayMode
import app.display.ThemeManager
import app.display.ThemeStorage
import app.display.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowService
import java.time.Duration

/**
 * Both shadows apply to every test in the class and keep their state in companion fields. setUp
 * therefore resets the connection and the picker count.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ImeServiceTest.FocusedEditor::class, ImeServiceTest.PickerRecorder::class])
class ImeServiceTest {
    /** The system would hand the service the focused editor's connection; here it is the test's EditText. */
    @Implements(InputMethodService::class)
    class FocusedEditor : ShadowService() {
        @Implementation
        fun getCurrentInputConnection(): InputConnection? = connection

        companion object { var connection: InputConnection? = null }
    }

    @Implements(InputMethodManager::class)
    class PickerRecorder : ShadowInputMethodManager() {
        @Implementation
        fun showInputMethodPicker() { pickerShown++ }

        companion object { var pickerShown = 0 }
    }

    private lateinit var editor: EditText
    /**
     * Copies of every KeyEvent the editor's listener saw, in order. `sent` clears the list.
     */
    private val keys = ArrayList<KeyEvent>()
    private lateinit var service: ServiceController<OverlayKeyboardImeService>
    /**
     * Always reads through the current controller, so each test sees the service built in its own
     * setUp.
     */
    private val ime get() = service.get()
    private lateinit var view: View

    private fun key(row: Int, col: Int, type: String, code: Int, label: String, mods: List<Int> = emptyList(),
                    text: String = "", repeat: Boolean = false) =
        CustomButton(row, col, 1, 0f, type, code, mods, text, 0, label, "", "normal", repeat, 0)

    @Before
    fun setUp() {
        ThemeManager.clearCache()
        // Window focus lets the EditText take focus before its InputConnection is created.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        editor = EditText(activity)
        activity.setContentView(editor)
        editor.requestFocus()
        // The listener returns false, so the editor still handles each event and its text changes,
        // which some tests check.
        editor.setOnKeyListener { _, _, e -> keys.add(KeyEvent(e)); false }
        FocusedEditor.connection = editor.onCreateInputConnection(EditorInfo())
        PickerRecorder.pickerShown = 0
        val prefs = activity.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
        // Turning off qwerty for IME mode leaves only the custom layouts as tabs.
        prefs.edit().putBoolean(LayoutRepository.prefKey("qwerty", OverlayMode.IME), false).commit()
        // One 1x7 row covering the action types key (repeating), shift_fn, two modifiers,
        // caps_lock, a Ctrl combo and text.
        LayoutRepository.upsertCustomLayout(activity, OverlayMode.IME, CustomLayout("keys", "Keys", 1, 7, listOf(
            key(0, 0, "key", KeyEvent.KEYCODE_A, "a", repeat = true),
            key(0, 1, "shift_fn", KeyEvent.KEYCODE_B, "B"),
            key(0, 2, "modifier", KeyEvent.KEYCODE_SHIFT_LEFT, "Shift"),
            key(0, 3, "modifier", KeyEvent.KEYCODE_CTRL_LEFT, "Ctrl"),
            key(0, 4, "caps_lock", 0, "Caps"),
            key(0, 5, "combo", KeyEvent.KEYCODE_C, "Copy", listOf(KeyEvent.KEYCODE_CTRL_LEFT)),
            key(0, 6, "text", 0, "Hi", text = "Hi!"))))
        LayoutRepository.upsertCustomLayout(activity, OverlayMode.IME,
            CustomLayout("digits", "Digits", 1, 1, listOf(key(0, 0, "key", KeyEvent.KEYCODE_1, "1"))))
        service = Robolectric.buildService(OverlayKeyboardImeService::class.java).create()
        // The input view is built once, after both layouts are stored, so both become tabs.
        view = ime.onCreateInputView()
    }

    @After
    fun tearDown() { service.destroy() }

    private fun buttons(v: View = view): List<Button> = when (v) {
        is Button -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Visible up to the input view's root (the view is not in a window here). */
    private fun shown(v: View) = generateSequence(v) { it.parent as? View }.all { it.visibility == View.VISIBLE }

    /**
     * Skips hidden buttons, such as those on an unselected tab. `single` fails on zero or
     * duplicate visible matches.
     */
    private fun find(label: String) = buttons().single { shown(it) && it.text.toString() == label }

    /**
     * Only the buttons inside the tab bar, in display order.
     */
    private fun tabs() = buttons(view.findViewById<View>(ViewIds.tab_bar_container)!!)

    private fun bar(id: Int): Button = view.findViewById<Button>(id)!!

    private fun touch(b: Button, action: Int) {
        val t = SystemClock.uptimeMillis()
        // downTime equals eventTime, and (1,1) lies inside any laid-out button.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1f, 1f, 0))
    }

    /**
     * DOWN and UP are sent with no looper time between them, so a repeating key fires once.
     */
    private fun tap(label: String) = find(label).let { touch(it, MotionEvent.ACTION_DOWN); touch(it, MotionEvent.ACTION_UP) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The key events that reached the editor, as "down/up code meta". */
    private fun sent(): List<String> {
        idle()
        // Action 0 is ACTION_DOWN. Meta is masked with META so unrelated bits do not matter.
        // Clearing means each call reports only events since the last one.
        return keys.map { "${if (it.action == 0) "down" else "up"} ${it.keyCode} ${it.metaState and META}" }.also { keys.clear() }
    }

    @Test
    fun inputViewShowsEnabledLayoutsAsTabsAndRemembersTheChosenOne() {
        // Tabs follow the order in which the layouts were stored.
        assertEquals(listOf("Keys", "Digits"), tabs().map { it.text.toString() })
        assertTrue(shown(find("a")))

        tabs()[1].performClick()

        assertTrue(shown(find("1")))
        assertTrue(buttons().none { shown(it) && it.text.toString() == "a" })
        // A rebuilt input view reopens on the last chosen tab.
        view = ime.onCreateInputView()
        assertTrue(shown(find("1")))
    }

    @Test
    fun keysReachTheEditorWithTheirModifiers() {
        tap("a")
        assertEquals(listOf("down 29 0", "up 29 0"), sent())
        assertEquals("a", editor.text.toString())

        touch(find("a"), MotionEvent.ACTION_DOWN)
        // Holding the repeating key for 560 ms of looper time yields three down/up pairs in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(560))
        touch(find("a"), MotionEvent.ACTION_UP)
        assertEquals(listOf("down 29 0", "up 29 0", "down 29 0", "up 29 0", "down 29 0", "up 29 0"), sent())

        tap("B")
        // shift_fn wraps B (30) in a Left Shift (59) press. The final Shift up carries no meta.
        assertEquals(listOf("down 59 $SHIFT", "down 30 $SHIFT", "up 30 $SHIFT", "up 59 0"), sent())
        // One tapped "a", three from the hold, then the shifted B.
        assertEquals("aaaaB", editor.text.toString())

        touch(find("Shift"), MotionEvent.ACTION_DOWN)
        tap("a")
        touch(find("Shift"), MotionEvent.ACTION_UP)
        // Holding the Shift key sends its own down at press time, applies SHIFT to the tapped key,
        // and sends the Shift up on release.
        assertEquals(listOf("down 59 $SHIFT", "down 29 $SHIFT", "up 29 $SHIFT", "up 59 0"), sent())

        // After btn_md is clicked, a tapped Ctrl applies to the next key. The second click
        // restores the earlier behaviour for the following steps.
        bar(ViewIds.btn_md).performClick()
        tap("Ctrl")
        tap("a")
        assertEquals(listOf("down 113 $CTRL", "down 29 $CTRL", "up 29 $CTRL", "up 113 0"), sent())
        bar(ViewIds.btn_md).performClick()

        find("Caps").performClick()
        tap("a")
        // Caps sends a key press of 115 (KEYCODE_CAPS_LOCK), and later keys carry
        // META_CAPS_LOCK_ON.
        assertEquals(listOf("down 115 $CAPS", "up 115 $CAPS", "down 29 $CAPS", "up 29 $CAPS"), sent())
        find("Caps").performClick()
        // The second Caps click turns it off. Its events are drained unchecked so they do not
        // reach the next assertion.
        sent()

        find("Copy").performClick()
        // The combo wraps C (31) in a Left Ctrl (113) press, the same pattern as a held modifier.
        assertEquals(listOf("down 113 $CTRL", "down 31 $CTRL", "up 31 $CTRL", "up 113 0"), sent())

        editor.setText("")
        find("Hi").performClick()
        // The text key commits its text, not key events. Idling makes sure any posted commit has
        // run.
        idle()
        assertEquals("Hi!", editor.text.toString())
    }

    @Test
    fun topBarOpensSettingsAndPickerAndThemeRestylesTheKeyboard() {
        bar(ViewIds.btn_settings).performClick()
        val started = shadowOf(ime).nextStartedActivity
        assertEquals(ImeSettingsActivity::class.java.name, started.component!!.className)
        // The settings button opens ImeSettingsActivity with open_settings set to true.
        assertTrue(started.getBooleanExtra("open_settings", false))

        bar(ViewIds.btn_ime_picker).performClick()
        assertEquals(1, PickerRecorder.pickerShown)

        val ink = 0xFF112233.toInt()
        val paper = 0xFFEEEEEE.toInt()
        ThemeStorage.saveTheme(ime, CustomTheme("ink", "Ink", mapOf("accent" to paper, "accentText" to ink,
            "background" to 0xFF003300.toInt(), "keyFill" to paper, "specialAccentText" to ink)))
        // Saving the IME theme restyles the already-built view in place. The tabs, keyboard
        // background and top bar buttons change without onCreateInputView running again.
        ThemeManager.saveTheme(ime, OverlayMode.IME, "ink")
        assertEquals(ink, tabs()[0].currentTextColor)
        assertEquals(0xFF003300.toInt(), (view.findViewById<View>(ViewIds.main_keyboard_container)!!.background as ColorDrawable).color)
        assertEquals(listOf(ink, ink), listOf(ViewIds.btn_settings, ViewIds.btn_ime_picker).map { bar(it).currentTextColor })
    }

    @Test
    fun keyboardGrowsAboveTheNavigationBar() {
        ime.setInputView(view)
        val bars = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, 48)).build()
        // A 48 px bottom system-bar inset is delivered straight to the input view.
        ViewCompat.dispatchApplyWindowInsets(view, bars)
        val bottom = maxOf(48, ime.getNavigationBarHeight())
        assertEquals(bottom, view.paddingBottom)
        // The height is half the screen plus the bottom padding. For example, 1600 px tall with
        // padding 48 gives 848.
        assertEquals(ime.resources.displayMetrics.heightPixels / 2 + bottom, view.layoutParams.height)
        assertEquals(view.layoutParams.height, ime.keyboardOverlayHeight)
    }

    /**
     * Meta-state masks for the assertions: SHIFT and CTRL include the left-side bits that the
     * service's key events carry.
     */
    companion object {
        const val SHIFT = KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON
        const val CTRL = KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON
        const val CAPS = KeyEvent.META_CAPS_LOCK_ON
        /**
         * Only these bits are compared, so any other meta bits on an event are ignored.
         */
        const val META = SHIFT or CTRL or CAPS or KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON
    }
}
