/*
 * Adds the input method's setup buttons to the shared settings page and shows a status text saying
 * whether this keyboard is enabled and whether it is the one in use.
 */
package com.zendevo.keyboard

import android.content.ComponentName
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import app.display.ImeSettingsClickListener
import app.display.LayoutIds
import app.display.OverlayMode
import app.display.SettingsActivity
import app.display.ViewIds

/** Settings screen of the input method: the shared settings plus the keyboard's setup buttons. */
class ImeSettingsActivity : SettingsActivity() {

    override fun getContentLayoutId() = LayoutIds.activity_ime
    override fun getCurrentMode() = OverlayMode.IME

    /**
     * Views are looked up with ?., so a layout without one of these buttons simply gets no
     * listener for it.
     */
    override fun setupContent() {
        // Opens the system's input-method settings, where this keyboard is enabled
        findViewById<Button>(ViewIds.btn_ime_enable)?.setOnClickListener(ImeSettingsClickListener(this, 0))

        // Shows the system's keyboard picker
        findViewById<Button>(ViewIds.btn_ime_select)?.setOnClickListener(ImeSettingsClickListener(this, 1))
    }

    override fun refreshStatus() {
        // Ids are compared as ComponentNames, so a short class name and a fully qualified one in
        // an id still match.
        val component = ComponentName(this, OverlayKeyboardImeService::class.java)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val isEnabled = imm.enabledInputMethodList.any {
            ComponentName.unflattenFromString(it.id) == component
        }
        // The secure setting holds the id of the keyboard in use, or nothing.
        val current = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        // unflattenFromString gives null for a malformed value, which never equals component, so
        // it counts as not selected.
        val isSelected = current != null && ComponentName.unflattenFromString(current) == component

        val sb = StringBuilder()
        sb.append("Status:\n\n")
        // An enabled but unselected keyboard shows the OK line and then the KO line.
        sb.append(if (isEnabled) "OK - Keyboard enabled\n" else "KO - Keyboard not enabled\n")
        sb.append(if (isSelected) "OK - Keyboard selected\n" else "KO - Keyboard not selected\n")
        findViewById<TextView>(ViewIds.overlay_status_text)?.text = sb.toString()
    }
}
