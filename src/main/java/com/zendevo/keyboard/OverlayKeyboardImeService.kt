package com.zendevo.keyboard

import android.content.Context
import android.content.SharedPreferences
import android.inputmethodservice.InputMethodService
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.display.OverlayMode
import app.display.ImeInsetsListener
import app.display.ImeServiceClickListener
import app.display.KeyboardButtonBinder
import app.display.KeyboardLayoutBuilder
import app.display.TabEntry
import app.display.LayoutTabClickListener
import app.display.ThemeChangeListener
import app.display.ThemeColors
import app.display.ThemeManager
import app.display.ViewIds
import com.zendevo.keyboard.databinding.OverlayKeyboardFullscreenBinding

/**
 * The keyboard as an input method: the same layouts and keys as the overlay, sent to the focused
 * editor through the current InputConnection.
 */
class OverlayKeyboardImeService : InputMethodService() {
    // Latched modifiers (MD mode and one-shot combos).
    @JvmField var shiftPressed = false
    @JvmField var ctrlPressed = false
    @JvmField var altPressed = false
    // Modifiers held down right now.
    @JvmField var shiftLocked = false
    @JvmField var ctrlLocked = false
    @JvmField var altLocked = false
    @JvmField var capsLocked = false
    // MD mode: modifier keys latch on press instead of acting while held.
    @JvmField var mouseModeOn = false
    @JvmField var keyboardView: View? = null
    // Caps-lock keys and modifier keys (button, key code, "SHIFT"/"CTRL"/"ALT"), restyled from the flags.
    @JvmField val capsLockButtons = ArrayList<Button>()
    @JvmField val modifierButtons = ArrayList<Triple<Button, Int, String>>()
    @JvmField val keyDownTimes = HashMap<Int, Long>()
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val repeatRunnables = LinkedHashMap<Int, Runnable>()
    @JvmField var keyboardOverlayHeight = 0
    lateinit var prefs: SharedPreferences
    // SharedPreferences holds its listeners weakly, so the service keeps this one.
    private var themeListener: ThemeChangeListener? = null
    private var palette: ThemeColors? = null

    override fun onCreate() {
        super.onCreate()
        prefs = getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
        themeListener = ThemeChangeListener(this, 0).also { prefs.registerOnSharedPreferenceChangeListener(it) }
    }

    override fun onCreateInputView(): View {
        val binding = OverlayKeyboardFullscreenBinding.inflate(layoutInflater)
        val root = binding.root
        // Only the overlay's window controls and pads are left out; settings, picker and MD stay.
        for (v in listOf(binding.btnClose1, binding.btnMinimize1, binding.btnSwap, binding.btnFocusSwap,
                binding.btnScreenOff, binding.btnScrollLock)) v.visibility = View.GONE
        // The lower half of the screen, as the overlay's keyboard takes on a single screen.
        val baseHeight = resources.displayMetrics.heightPixels / 2
        binding.mainKeyboardContainer.layoutParams.height = baseHeight
        keyboardOverlayHeight = baseHeight
        keyboardView = root
        setupViews(root)
        ViewCompat.setOnApplyWindowInsetsListener(root, ImeInsetsListener(this, root, baseHeight, root))
        return root
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        // Layouts enabled or edited in the settings meanwhile show on the next input.
        if (!restarting) keyboardView?.let { setupViews(it) }
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        for (r in repeatRunnables.values) handler.removeCallbacks(r)
        repeatRunnables.clear()
        keyDownTimes.clear()
        shiftLocked = false
        ctrlLocked = false
        altLocked = false
        super.onFinishInputView(finishingInput)
    }

    override fun onDestroy() {
        themeListener?.let { prefs.unregisterOnSharedPreferenceChangeListener(it) }
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** (Re)builds the tabs and keys inside the input view, restoring the last chosen layout. */
    fun setupViews(root: View) {
        val tabBar = root.findViewById<LinearLayout>(ViewIds.tab_bar_container)!!
        val content = root.findViewById<FrameLayout>(ViewIds.keyboard_content)!!
        val theme = ThemeManager.loadTheme(this, OverlayMode.IME)
        palette = theme
        modifierButtons.clear()
        capsLockButtons.clear()
        // The overlay's pad tabs go with the rest: the input method has no pads.
        tabBar.removeAllViews()
        content.removeAllViews()
        val entries = ArrayList(KeyboardLayoutBuilder.buildButtons(this, OverlayMode.IME, tabBar, content,
                KeyboardButtonBinder(this), null))
        val panels = ArrayList(entries.map { it.layout })
        for (entry in entries) entry.tab.setOnClickListener(LayoutTabClickListener(entry, panels, this, entries, theme))
        val lastId = prefs.getString("last_layout", null)
        val selected = entries.firstOrNull { it.id == lastId } ?: entries.firstOrNull()
        if (selected != null) {
            selected.layout.visibility = View.VISIBLE
            updateLayoutButtons(this, entries, theme, selected)
        }
        root.findViewById<View>(ViewIds.main_keyboard_container)!!.setBackgroundColor(theme.background)
        for ((id, kind) in listOf(ViewIds.btn_settings to 1, ViewIds.btn_ime_picker to 2)) {
            val button = root.findViewById<Button>(id)!!
            button.setOnClickListener(ImeServiceClickListener(this, kind))
            ThemeManager.applyKeyStyle(button, theme, 2)
        }
        root.findViewById<Button>(ViewIds.btn_md)!!.setOnClickListener(ImeServiceClickListener(this, 3))
        refreshModifierButtons(root)
    }

    /**
     * Sends one key event (KeyEvent.ACTION_DOWN or ACTION_UP) with the meta state of the held, latched and caps
     * modifiers.
     */
    fun sendKeyWithMeta(keyCode: Int, action: Int) {
        val ic = currentInputConnection ?: return
        // A modifier that is latched, held or down (a shift+key holds left Shift) counts, as on a hardware keyboard: its
        // own down event already carries its meta state and its up event no longer does.
        fun on(flag: Boolean, vararg codes: Int) = (flag || codes.any { it in keyDownTimes }) && !(action == KeyEvent.ACTION_UP && keyCode in codes)
        var meta = 0
        if (on(shiftPressed || shiftLocked, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT)) meta = meta or KeyEvent.META_SHIFT_ON or KeyEvent.META_SHIFT_LEFT_ON
        if (on(ctrlPressed || ctrlLocked, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT)) meta = meta or KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON
        if (on(altPressed || altLocked, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT)) meta = meta or KeyEvent.META_ALT_ON or KeyEvent.META_ALT_LEFT_ON
        if (capsLocked) meta = meta or KeyEvent.META_CAPS_LOCK_ON
        val now = SystemClock.uptimeMillis()
        ic.sendKeyEvent(KeyEvent(keyDownTimes[keyCode] ?: now, now, action, keyCode, 0, meta,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE))
    }

    /** Presses the latched modifiers, so the editor sees them go down before the key. */
    fun pressStickyModifiers() {
        if (shiftPressed) sendKeyWithMeta(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.ACTION_DOWN)
        if (ctrlPressed) sendKeyWithMeta(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.ACTION_DOWN)
        if (altPressed) sendKeyWithMeta(KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.ACTION_DOWN)
    }

    /** Releases the latched modifiers in reverse order; the latches themselves stay set. */
    fun releaseStickyModifiers() {
        if (altPressed) sendKeyWithMeta(KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.ACTION_UP)
        if (ctrlPressed) sendKeyWithMeta(KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.ACTION_UP)
        if (shiftPressed) sendKeyWithMeta(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.ACTION_UP)
    }

    /** Shows each modifier and caps key, and the MD button, as on or off. */
    fun refreshModifierButtons(view: View) {
        val theme = palette ?: return
        for ((button, _, name) in modifierButtons) {
            val on = when (name) {
                "CTRL" -> ctrlPressed || ctrlLocked
                "ALT" -> altPressed || altLocked
                else -> shiftPressed || shiftLocked
            }
            styleModifier(theme, button, on)
        }
        for (button in capsLockButtons) styleModifier(theme, button, capsLocked)
        view.findViewById<Button>(ViewIds.btn_md)?.let { ThemeManager.applyToggleStyle(theme, it, mouseModeOn) }
    }

    private fun styleModifier(theme: ThemeColors, button: Button, on: Boolean) {
        if (on) ThemeManager.applyToggleStyle(theme, button, true) else ThemeManager.applyKeyStyle(button, theme, 3)
    }

    fun vibrateKey() {
        keyboardView?.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }

    fun getNavigationBarHeight(): Int {
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) resources.getDimensionPixelSize(id) else 0
    }

    companion object {
        /** Marks the selected tab as active and every other tab as inactive. */
        @JvmStatic
        fun updateLayoutButtons(service: OverlayKeyboardImeService, tabs: ArrayList<*>, palette: ThemeColors, selected: TabEntry) {
            for (entry in tabs) {
                entry as TabEntry
                ThemeManager.applyToggleStyle(palette, entry.tab, entry == selected)
            }
        }
    }
}
