/*
 * Tests the overlay keyboard service end to end under Robolectric: the service is started on a
 * simulated second display, its keyboard window is found through the shadow WindowManager, and
 * taps on its views stand in for real fingers. Every key and touch the service injects is captured
 * by RecordingInputManager, so each test checks the resulting event codes, actions, coordinates
 * and target displays. The recorded list and a few repository flags are static and outlive a test,
 * so setUp must reset them before each test. A test must call start before it uses keyboard, tab
 * or button, because those read windows the running service has added.
 */
package com.zendevo.keyboard

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.view.Display
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import app.display.CustomButton
import app.display.CustomLayout
import app.display.CustomTheme
import app.display.KeyboardGeometry
import app.display.LayoutRepository
import app.display.OverlayMaskView
import app.display.OverlayMode
import app.display.PointerShapeView
import app.display.ServiceHolder
import app.display.ThemeManager
import app.display.ThemeStorage
import app.display.ViewIds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowInputManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The Config line installs RecordingInputManager in place of the platform InputManager shadow for
 * every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OverlayServiceTest.RecordingInputManager::class])
class OverlayServiceTest {
    /** The system's injection accepts every event; this records what the service hands it. */
    @Implements(InputManager::class)
    class RecordingInputManager : ShadowInputManager() {
        @Implementation
        public override fun injectInputEvent(event: InputEvent, mode: Int): Boolean {
            // MotionEvents are stored as copies made with obtain, so the record keeps their
            // pointers and coordinates even if the caller reuses or recycles the event it passed;
            // KeyEvents are stored as given.
            injected.add(if (event is MotionEvent) MotionEvent.obtain(event) else event)
            return true
        }

        /**
         * Kept in the companion so that every shadow instance writes to one list; that list is
         * shared across tests and is emptied only by setUp.
         */
        companion object { val injected = ArrayList<InputEvent>() }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Read through the getter so that test code can call clear and filter on the shared static
     * list directly.
     */
    private val injected get() = RecordingInputManager.injected
    /**
     * Display id of the secondary display that setUp adds; the keyboard is expected to appear
     * there, with the default display as the input target.
     */
    private var second = 0
    /**
     * Holds the controller of the last service that start created, so tests and tearDown can
     * destroy it; start replaces it on each call.
     */
    private var service: ServiceController<OverlayKeyboardService>? = null

    @Before
    fun setUp() {
        // The recorded events are static and survive from the previous test, so they must be
        // cleared before anything is injected.
        injected.clear()
        ThemeManager.clearCache()
        // The cursor lock is static repository state; a test that leaves it set would change how
        // the next test's pads and mouse behave.
        LayoutRepository.cursorLocked = false
        ShadowSettings.setCanDrawOverlays(true)
        // The qualifier string gives the new display a size of 640 by 400 dp; the returned id is
        // the one the keyboard windows are looked up on.
        second = ShadowDisplayManager.addDisplay("w640dp-h400dp")
    }

    @After
    fun tearDown() {
        // Tests that already destroyed the service themselves are skipped by the running check, so
        // destroy is never called twice.
        if (ServiceHolder.isServiceRunning()) service?.destroy()
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due; the default
     * of 0 runs only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(intent: Intent = Intent(app, OverlayKeyboardService::class.java)): OverlayKeyboardService {
        // Creates the service and delivers one start command with flags 0 and start id 1; the idle
        // that follows lets the window setup the service posts run before the test reads any
        // windows.
        service = Robolectric.buildService(OverlayKeyboardService::class.java, intent).create().startCommand(0, 1)
        idle()
        return service!!.get()
    }

    /**
     * A display context is needed because WindowManager is per display; the Robolectric shadow of
     * that manager records the views added through it.
     */
    private fun windowManager(displayId: Int): WindowManager =
        app.createDisplayContext(app.getSystemService(DisplayManager::class.java)!!.getDisplay(displayId))
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private fun windows(displayId: Int): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(windowManager(displayId)).views

    /** The keyboard window on that display, laid out to its window size. */
    private fun keyboard(displayId: Int = second): View {
        // The keyboard window is the only root that contains the top bar; single fails if it is
        // absent or appears on the display twice.
        val root = windows(displayId).single { it.findViewById<View>(ViewIds.top_bar) != null }
        val p = root.layoutParams
        // Measured and laid out at exactly its LayoutParams size, so child sizes, centres and
        // isShown hold real values when a test reads them or touches a view.
        root.measure(View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, p.width, p.height)
        return root
    }

    private fun View.v(id: Int): View = findViewById(id)!!

    /**
     * Walks the tree in pre-order and takes the first shown Button whose text matches, so hidden
     * buttons on other tabs with the same label are skipped.
     */
    private fun button(root: View, text: String): Button = allViews(root).filterIsInstance<Button>()
        .first { it.text.toString() == text && it.isShown }

    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)!!) } else emptyList()

    /** Selects a tab and lays the window out again, as the next frame would. */
    private fun tab(text: String, displayId: Int = second): View {
        button(keyboard(displayId), text).performClick()
        idle()
        return keyboard(displayId)
    }

    private fun touch(v: View, action: Int, vararg points: Float, time: Long = SystemClock.uptimeMillis()): Boolean {
        // Points come as x,y pairs, so 4 floats give 2 pointers with ids 0 and 1, e.g.
        // 30f,40f,60f,70f puts pointer 0 at (30,40) and pointer 1 at (60,70).
        val n = points.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = points[2 * it]; y = points[2 * it + 1] } }
        // The action is passed through unchanged, so callers encode the pointer index themselves,
        // as in ACTION_POINTER_DOWN or (1 shl 8); down time and event time are both set to time.
        return v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /**
     * Encodes each recorded key as "d" or "u" plus its key code, e.g. a press of
     * KeyEvent.KEYCODE_A gives "d29" and its release "u29".
     */
    private fun keys() = injected.filterIsInstance<KeyEvent>().map { (if (it.action == KeyEvent.ACTION_DOWN) "d" else "u") + it.keyCode }
    private fun touches() = injected.filterIsInstance<MotionEvent>()
    /**
     * getDisplayId is not part of the public SDK, so it is called by reflection.
     */
    private fun displayOf(e: InputEvent) = ReflectionHelpers.callInstanceMethod<Int>(e, "getDisplayId")

    private fun key(col: Int, type: String, code: Int, label: String, mods: List<Int> = emptyList(), text: String = "") =
        CustomButton(0, col, 1, 1f, type, code, mods, text, 10, label, "", "normal", type == "key", 0)

    @Test
    fun startFromSettingsShowsKeyboardOnSecondDisplayAndStopsAndRestarts() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, OverlaySettingsActivity::class.java)
        // With the overlay permission granted, a launcher start of the settings screen finishes at
        // once and only starts the service; that started intent is then run through start.
        assertTrue(Robolectric.buildActivity(OverlaySettingsActivity::class.java, launch).create().get().isFinishing)
        val started = shadowOf(app).nextStartedService
        assertEquals(OverlayKeyboardService::class.java.name, started.component!!.className)
        val svc = start(started)

        val root = keyboard()
        // The keyboard is on the secondary display, so the default display, which is the input
        // target, must hold no windows.
        assertTrue(windows(Display.DEFAULT_DISPLAY).isEmpty())
        val tabs = allViews(root.v(ViewIds.tab_bar_container)).filterIsInstance<Button>().filter { it.isShown }.map { it.text.toString() }
        assertEquals(listOf("Trackpad", "Scaled Trackpad", "Mouse", "QWERTY"), tabs)
        assertTrue(shadowOf(svc).lastForegroundNotification != null)
        assertTrue(ServiceHolder.isServiceRunning())

        // The close button makes the service stop itself; the test then calls destroy, as the
        // system would, and checks that the running flag is cleared and the windows are removed.
        root.v(ViewIds.btn_close_1).performClick()
        assertTrue(shadowOf(svc).isStoppedBySelf)
        service!!.destroy()
        assertFalse(ServiceHolder.isServiceRunning())
        assertTrue(windows(second).isEmpty())

        // Restarted after a layout is disabled for the overlay (as the settings do), its tab is gone.
        app.getSharedPreferences("keyboard_prefs", 0).edit().putBoolean(LayoutRepository.prefKey("trackpad", OverlayMode.OVERLAY), false).commit()
        start()
        assertTrue(ServiceHolder.isServiceRunning())
        assertEquals(listOf("Scaled Trackpad", "Mouse", "QWERTY"),
            allViews(keyboard().v(ViewIds.tab_bar_container)).filterIsInstance<Button>().filter { it.isShown }.map { it.text.toString() })
    }

    @Test
    fun keysTypeIntoTheTargetDisplay() {
        // Six buttons of each type the service handles: a plain key, shift_fn, a latching
        // modifier, caps lock, a combo with ctrl, and a text key that types "aB".
        LayoutRepository.upsertCustomLayout(app, OverlayMode.OVERLAY, CustomLayout("t", "Test", 1, 6, listOf(
            key(0, "key", KeyEvent.KEYCODE_A, "A"), key(1, "shift_fn", KeyEvent.KEYCODE_B, "SB"),
            key(2, "modifier", KeyEvent.KEYCODE_CTRL_LEFT, "CT"), key(3, "caps_lock", 0, "CAPS"),
            key(4, "combo", KeyEvent.KEYCODE_C, "CMB", listOf(KeyEvent.KEYCODE_CTRL_LEFT)), key(5, "text", 0, "TXT", text = "aB")), false))
        start()
        val root = tab("Test")
        val a = button(root, "A")

        // The A key is held for 520 ms before release; the expected list shows it produces two
        // down/up pairs of KEYCODE_A, the second coming from the hold.
        touch(a, MotionEvent.ACTION_DOWN, 5f, 5f); idle(520); touch(a, MotionEvent.ACTION_UP, 5f, 5f); idle(200)
        val sb = button(root, "SB")
        // The shift_fn key with code B gives shift down, B down, B up, shift up (59, 30, 30, 59 in
        // KeyEvent codes).
        touch(sb, MotionEvent.ACTION_DOWN, 5f, 5f); touch(sb, MotionEvent.ACTION_UP, 5f, 5f)
        val ct = button(root, "CT")
        // Tapping the modifier presses ctrl (113) but does not release it: it stays down around
        // the next key, A, and is released only after A is let go.
        touch(ct, MotionEvent.ACTION_DOWN, 5f, 5f); touch(ct, MotionEvent.ACTION_UP, 5f, 5f)
        touch(a, MotionEvent.ACTION_DOWN, 5f, 5f); touch(a, MotionEvent.ACTION_UP, 5f, 5f)
        button(root, "CAPS").performClick()
        button(root, "CMB").performClick()
        button(root, "TXT").performClick(); idle(100)

        // Worked trace: 29 is KEYCODE_A, 59 SHIFT_LEFT, 30 B, 113 CTRL_LEFT, 115 CAPS_LOCK and 31
        // C; the list runs held A, shift_fn B, ctrl latched around A, caps lock, the ctrl+C combo,
        // then the text "aB" typed as a, then shift plus b.
        assertEquals(listOf("d29", "u29", "d29", "u29", "d59", "d30", "u30", "u59", "d113", "d29", "u29", "u113",
            "d115", "u115", "d113", "d31", "u31", "u113", "d29", "u29", "d59", "d30", "u30", "u59"), keys())
        val events = injected.filterIsInstance<KeyEvent>()
        // Index 9 is the A pressed under the latched ctrl and index 5 is the B inside the shift_fn
        // press; index 0, the first plain A, carries no shift.
        assertTrue(events[9].isCtrlPressed && events[5].isShiftPressed && !events[0].isShiftPressed)
        // Index 18 is the "a" typed from the text key, which happens after caps lock was pressed,
        // so its meta state has caps lock on.
        assertTrue(events[18].isCapsLockOn)
        // The keyboard window sits on the secondary display, yet every key has to land on the
        // default display, which is the target.
        assertTrue(events.all { displayOf(it) == Display.DEFAULT_DISPLAY })

        // Closing the overlay stops the text still being typed.
        injected.clear()
        // The text key's typing is not finished within its click: destroying the service at once
        // means nothing is injected, not even the first character.
        button(root, "TXT").performClick(); service!!.destroy(); idle(100)
        assertTrue(injected.isEmpty())
    }

    @Test
    fun padsInjectTouchesAtTheMappedTargetPoints() {
        val svc = start()
        // Absolute trackpad, one finger, then two, then three; the first finger lifts first.
        val pad = keyboard().v(ViewIds.trackpad_surface)
        // The first finger goes down, then a second one at (60,70) as pointer index 1.
        touch(pad, MotionEvent.ACTION_DOWN, 30f, 40f)
        touch(pad, MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 30f, 40f, 60f, 70f)
        // A third finger has no injection slot: it adds and lifts nothing.
        touch(pad, MotionEvent.ACTION_POINTER_DOWN or (2 shl 8), 30f, 40f, 60f, 70f, 90f, 90f)
        // The third finger's down and up inject nothing, so the action list below stays at four
        // entries.
        touch(pad, MotionEvent.ACTION_POINTER_UP or (2 shl 8), 30f, 40f, 60f, 70f, 90f, 90f)
        // ACTION_POINTER_UP with index 0 in the high bits, so the first finger lifts while the
        // second stays down.
        touch(pad, MotionEvent.ACTION_POINTER_UP, 30f, 40f, 60f, 70f)
        touch(pad, MotionEvent.ACTION_UP, 60f, 70f)
        // Worked example: 0 is ACTION_DOWN, 261 is ACTION_POINTER_DOWN (5) plus index 1 shifted by
        // 8 (256), 6 is ACTION_POINTER_UP for index 0, and 1 is ACTION_UP.
        assertEquals(listOf(0, 261, 6, 1), touches().map { it.action })
        // The injected two-finger event is expected to carry the same coordinates as the touches
        // on the pad.
        assertEquals(listOf(30f, 40f, 60f, 70f), touches()[1].let { listOf(it.getX(0), it.getY(0), it.getX(1), it.getY(1)) })
        // The finger left keeps its pointer id and place.
        assertEquals(Triple(touches()[2].getPointerId(1), 60f, 70f), touches()[3].let { Triple(it.getPointerId(0), it.x, it.y) })

        // Scaled trackpad: the pad's centre is the target's centre, under a mask of the pad's size.
        val scaled = tab("Scaled Trackpad").v(ViewIds.scaled_trackpad_surface)
        // The mask view is read from a static reference that KeyboardGeometry holds, and it must
        // match the scaled pad's laid-out size.
        val mask = KeyboardGeometry.viewRef.get() as OverlayMaskView
        assertEquals(scaled.width to scaled.height, mask.width to mask.height)
        injected.clear()
        touch(scaled, MotionEvent.ACTION_DOWN, scaled.width / 2f, scaled.height / 2f)
        // A tolerance of 1 px allows for rounding when the pad's centre is mapped to the centre of
        // the target.
        assertEquals(svc.targetScreenWidth / 2f, touches()[0].x, 1f)
        assertEquals(svc.targetScreenHeight / 2f, touches()[0].y, 1f)

        // Mouse: the pointer shows on the target display, a tap clicks at it, a drag moves it.
        val mouse = tab("Mouse")
        val surface = mouse.v(ViewIds.scaled_mouse_surface)
        val pointer = windows(Display.DEFAULT_DISPLAY).single { it is PointerShapeView }
        injected.clear()
        val t = SystemClock.uptimeMillis()
        // Down and up 50 ms apart on the mouse surface count as a tap: a down and an up are
        // injected at the stored cursor position, not at the finger's place.
        touch(surface, MotionEvent.ACTION_DOWN, 50f, 50f, time = t); touch(surface, MotionEvent.ACTION_UP, 50f, 50f, time = t + 50)
        assertEquals(listOf(0, 1), touches().map { it.action })
        assertEquals(LayoutRepository.cursorX to LayoutRepository.cursorY, touches()[0].x to touches()[0].y)
        val x0 = (pointer.layoutParams as WindowManager.LayoutParams).x
        touch(surface, MotionEvent.ACTION_DOWN, 50f, 50f); touch(surface, MotionEvent.ACTION_MOVE, 70f, 50f)
        // A 20 px drag to the right must move the pointer window right on the target display.
        touch(surface, MotionEvent.ACTION_UP, 70f, 50f, time = SystemClock.uptimeMillis() + 1000)
        assertTrue((pointer.layoutParams as WindowManager.LayoutParams).x > x0)

        // Its buttons: left holds one finger at the pointer, the middle one hides the pointer.
        injected.clear()
        val left = mouse.v(ViewIds.scaled_mouse_left_click)
        // The left button injects a single down and up at the pointer.
        touch(left, MotionEvent.ACTION_DOWN, 1f, 1f); touch(left, MotionEvent.ACTION_UP, 1f, 1f)
        assertEquals(listOf(0, 1), touches().map { it.action })
        mouse.v(ViewIds.scaled_mouse_middle_click).performClick()
        // The middle button hides the pointer by removing its window from the target display.
        assertTrue(windows(Display.DEFAULT_DISPLAY).none { it is PointerShapeView })
    }

    @Test
    fun topBarButtonsDoTheirJobs() {
        start()
        var root = keyboard()
        // The input-method picker button is hidden in the overlay service.
        assertEquals(View.GONE, root.v(ViewIds.btn_ime_picker).visibility) // the input method's own
        // The first click on this button injects a down and the second injects the matching up,
        // which gives actions 0 then 1.
        root.v(ViewIds.btn_md).performClick()
        root.v(ViewIds.btn_md).performClick()
        assertEquals(listOf(0, 1), touches().map { it.action })

        // With scroll lock on, touches on the mouse surface inject nothing.
        root.v(ViewIds.btn_scroll_lock).performClick()
        val surface = tab("Mouse").v(ViewIds.scaled_mouse_surface)
        injected.clear()
        touch(surface, MotionEvent.ACTION_DOWN, 5f, 5f); touch(surface, MotionEvent.ACTION_UP, 5f, 5f)
        assertTrue(injected.isEmpty())

        root = keyboard()
        val cover = root.v(ViewIds.screen_off_cover)
        // The screen-off button shows a cover over the keyboard, and a click on the cover hides it
        // again.
        root.v(ViewIds.btn_screen_off).performClick()
        assertEquals(View.VISIBLE, cover.visibility)
        cover.performClick()
        assertEquals(View.GONE, cover.visibility)

        val full = root.layoutParams.width
        // Minimising hides the key area and shrinks the window's layout width; expanding restores
        // both, the width to exactly its earlier value.
        root.v(ViewIds.btn_minimize_1).performClick(); idle()
        assertEquals(View.GONE, root.v(ViewIds.main_keyboard_container).visibility)
        assertTrue(root.layoutParams.width < full)
        root.v(ViewIds.btn_expand).performClick(); idle()
        assertEquals(View.VISIBLE, root.v(ViewIds.main_keyboard_container).visibility)
        assertEquals(full, root.layoutParams.width)

        // The focus swap briefly adds a second window on the keyboard's display, and that window
        // is removed again within 300 ms.
        root.v(ViewIds.btn_focus_swap).performClick()
        assertEquals(2, windows(second).size)
        idle(300)
        assertEquals(1, windows(second).size)

        root.v(ViewIds.btn_settings).performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(OverlaySettingsActivity::class.java.name, settings.component!!.className)
        assertTrue(settings.getBooleanExtra("open_settings", false))
        // -2 is only the fallback for a missing extra, so the assertion shows the service passes
        // the default display as the target.
        assertEquals(Display.DEFAULT_DISPLAY, settings.getIntExtra("target_display_id", -2))

        // Swapping stores use_primary_display, moves the keyboard to the default display and
        // leaves only the pointer window on the secondary one, which is now the target.
        root.v(ViewIds.btn_swap).performClick(); idle()
        assertTrue(app.getSharedPreferences("keyboard_prefs", 0).getBoolean("use_primary_display", false))
        // The keyboard moves to display 0; the pointer shown before moves to the new target.
        assertTrue(windows(second).single() is PointerShapeView)
        // Keys now go to the second display (Robolectric's MotionEvent keeps no display id).
        val esc = button(tab("QWERTY", Display.DEFAULT_DISPLAY), "Esc")
        touch(esc, MotionEvent.ACTION_DOWN, 1f, 1f); touch(esc, MotionEvent.ACTION_UP, 1f, 1f)
        // Both the down and the up of Esc must go to the secondary display.
        assertEquals(listOf(second, second), injected.filterIsInstance<KeyEvent>().map { displayOf(it) })
    }

    @Test
    fun mergedDisplayKeepsOneHalfForTheKeyboardAndMapsPadsIntoTheOther() {
        // With one display and the primary-display preference set, the service has to split that
        // single display between keyboard and target.
        ShadowDisplayManager.removeDisplay(second)
        app.getSharedPreferences("keyboard_prefs", 0).edit().putBoolean("use_primary_display", true).commit()
        val svc = start()
        assertTrue(svc.isSingleMergedDisplay && !svc.splitHorizontally)
        val window = keyboard(Display.DEFAULT_DISPLAY).layoutParams as WindowManager.LayoutParams
        // The keyboard takes the half from y = 0, screenHeight tall, and the split is not
        // horizontal.
        assertEquals(0 to svc.screenHeight, window.y to window.height)
        val pad = tab("Scaled Trackpad", Display.DEFAULT_DISPLAY).v(ViewIds.scaled_trackpad_surface)
        touch(pad, MotionEvent.ACTION_DOWN, pad.width / 2f, pad.height / 2f)
        // The target half starts below the keyboard half and the hinge, so the pad's centre maps
        // to screenHeight + hingeWidth + targetScreenHeight / 2 in y.
        assertEquals(svc.screenHeight + svc.hingeWidth + svc.targetScreenHeight / 2f, touches()[0].y, 1f)
    }

    @Test
    fun displayChangesAndThemeChoiceUpdateTheRunningOverlay() {
        start()
        // Removing the secondary display moves the keyboard to the default display within 250 ms,
        // at half of that display's real height.
        ShadowDisplayManager.removeDisplay(second)
        idle(250)
        val single = keyboard(Display.DEFAULT_DISPLAY)
        val size = app.getSystemService(DisplayManager::class.java)!!.getDisplay(0).let { d -> android.graphics.Point().also { d.getRealSize(it) } }
        assertEquals(size.y / 2, single.layoutParams.height)

        // A new display takes the keyboard back off the default display, leaving none of the
        // service's windows there.
        val third = ShadowDisplayManager.addDisplay("w640dp-h400dp")
        idle(250)
        assertTrue(windows(Display.DEFAULT_DISPLAY).isEmpty())
        // A key held while the theme changes is let go with the old window, and stops repeating.
        val backspace = button(tab("QWERTY", third), "Bksp")
        injected.clear()
        // Backspace goes down and is not released by the test.
        touch(backspace, MotionEvent.ACTION_DOWN, 1f, 1f)

        ThemeStorage.saveTheme(app, CustomTheme("red", "Red", mapOf("background" to Color.RED)))
        ThemeManager.saveTheme(app, OverlayMode.OVERLAY, "red")
        // Saving a new theme for overlay mode rebuilds the running window with a red background
        // within 600 ms.
        idle(600)
        val main = keyboard(third).v(ViewIds.main_keyboard_container)
        assertEquals(Color.RED, (main.background as ColorDrawable).color)
        // 67 is KEYCODE_DEL: the held key yields exactly one down and one up in those 600 ms, with
        // no repeats after the window is replaced.
        assertEquals(listOf("d67", "u67"), keys())
    }
}
