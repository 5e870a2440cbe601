/*
 * Shows the overlay keyboard's settings screen, or skips it when the overlay permission is already
 * granted and no "open_settings" extra is set. In that case it starts OverlayKeyboardService if
 * ServiceHolder reports it stopped, then closes. Otherwise three buttons share
 * SettingsClickListener, told apart by index. refreshStatus rebuilds the status text and button
 * states from the permission, the service flag and the stored display choice.
 */
package com.zendevo.keyboard

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import app.display.LayoutIds
import app.display.OverlayMode
import app.display.SettingsActivity
import app.display.ServiceHolder
import app.display.SettingsClickListener
import app.display.ViewIds

class OverlaySettingsActivity : SettingsActivity() {

    override fun getContentLayoutId() = LayoutIds.activity_overlay
    override fun getCurrentMode() = OverlayMode.OVERLAY

    override fun isFinishingEarly(): Boolean {
        // A missing intent or extra counts as false, so only an explicit true keeps the screen
        // open once permission exists.
        val openSettingsRequest = intent?.getBooleanExtra("open_settings", false) == true
        if (Settings.canDrawOverlays(this) && !openSettingsRequest) {
            // Permission already granted → start overlay and close immediately
            if (!ServiceHolder.isServiceRunning()) {
                // Started only when not already running, so a repeat launch sends no second start
                // request.
                startForegroundService(Intent(this, OverlayKeyboardService::class.java))
            }
            // Also removes the task from recents; returning true reports that the activity is
            // closing.
            finishAndRemoveTask()
            return true
        }
        return false
    }

    override fun setupContent() {
        // Permission button
        findViewById<Button>(ViewIds.btn_overlay_permission)?.setOnClickListener(SettingsClickListener(this, 0))

        // Swap keyboard display
        findViewById<Button>(ViewIds.btn_swap_display)?.setOnClickListener(SettingsClickListener(this, 1))

        // Toggle overlay
        findViewById<Button>(ViewIds.btn_toggle_overlay)?.setOnClickListener(SettingsClickListener(this, 2))
    }

    override fun refreshStatus() {
        val statusText = findViewById<TextView>(ViewIds.overlay_status_text)
        val hasPermission = Settings.canDrawOverlays(this)
        val isRunning = ServiceHolder.isServiceRunning()
        // With nothing stored this is false, so the screen reads SECONDARY (Display 1).
        val usePrimary = getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE)
            .getBoolean("use_primary_display", false)

        val sb = StringBuilder()
        sb.append("Status:\n\n")
        sb.append(if (hasPermission) "OK - Overlay permission granted\n" else "KO - Overlay permission needed\n")
        sb.append(if (isRunning) "OK - Overlay is active\n" else "KO - Overlay is stopped\n")
        sb.append("\nKeyboard display: ")
        sb.append(if (usePrimary) "PRIMARY (Display 0)" else "SECONDARY (Display 1)")
        sb.append("\n")

        // The hint appears only when starting is possible: permission granted, service stopped.
        if (hasPermission && !isRunning) {
            sb.append("\nTap 'Start Overlay' below!")
        }

        statusText?.text = sb.toString()

        // Buttons
        findViewById<Button>(ViewIds.btn_overlay_permission)?.let {
            // Once granted there is nothing left to request, so the button is disabled and shown
            // at half alpha.
            it.isEnabled = !hasPermission
            it.alpha = if (hasPermission) 0.5f else 1.0f
            it.text = if (hasPermission) "OK - Overlay Permission Granted" else "Grant Overlay Permission"
        }

        findViewById<Button>(ViewIds.btn_toggle_overlay)?.let {
            it.text = if (isRunning) "Stop Overlay" else "Start Overlay"
            // Without permission the toggle stays disabled, whether or not the service runs.
            it.isEnabled = hasPermission
        }

        findViewById<Button>(ViewIds.btn_swap_display)?.let {
            // The label names the display opposite the current one.
            it.text = if (usePrimary) {
                "Swap to SECONDARY Display"
            } else {
                "Swap to PRIMARY Display"
            }
        }
    }
}
