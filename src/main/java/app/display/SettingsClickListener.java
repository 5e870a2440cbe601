/*
 * Click handler for the overlay settings screen, with the action choosing the task. Action 0 asks
 * for the overlay permission. Action 1 flips the use_primary_display flag in keyboard_prefs and
 * applies the new target; if the service is running, it stops it and starts it again 500 ms later.
 * Any other value toggles the service: it stops it if running, otherwise starts it when overlays
 * may be drawn, and otherwise asks for permission.
 */
package app.display;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.zendevo.keyboard.OverlayKeyboardService;
import com.zendevo.keyboard.OverlaySettingsActivity;

/** Handles the settings screen button taps for permission, service, and target-screen toggles. */
public final class SettingsClickListener implements View.OnClickListener {
    public final OverlaySettingsActivity settingsActivity;
    public final int action;

    public SettingsClickListener(OverlaySettingsActivity settingsActivity, int i) {
        this.action = i;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.settingsActivity.requestOverlayPermission();
                return;
            case 1:
                // Reads the stored flag, which is false when unset, and negates it, so each tap
                // switches to the other choice.
                boolean usePrimary = !this.settingsActivity.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE).getBoolean("use_primary_display", false);
                this.settingsActivity.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE).edit().putBoolean("use_primary_display", usePrimary).apply();
                this.settingsActivity.applyDisplayTarget();
                if (ServiceHolder.isServiceRunning()) {
                    ServiceHolder.stopOverlayService();
                    // The restart waits 500 ms so the stop can take effect first;
                    // SettingsDelayedAction with action 1 starts the service with keep_display
                    // set.
                    new Handler(this.settingsActivity.getMainLooper()).postDelayed(new SettingsDelayedAction(this.settingsActivity, 1), 500L);
                }
                this.settingsActivity.refreshStatus();
                return;
            default:
                if (ServiceHolder.isServiceRunning()) {
                    ServiceHolder.stopOverlayService();
                } else if (Settings.canDrawOverlays(this.settingsActivity)) {
                    this.settingsActivity.startForegroundService(new Intent(this.settingsActivity, OverlayKeyboardService.class));
                } else {
                    this.settingsActivity.requestOverlayPermission();
                }
                // In every branch, the status refresh runs 300 ms later so the start or stop
                // request has had time to take effect.
                new Handler(this.settingsActivity.getMainLooper()).postDelayed(new SettingsDelayedAction(this.settingsActivity, 0), 300L);
                return;
        }
    }
}
