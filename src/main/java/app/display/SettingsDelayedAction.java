/*
 * Runnable posted by SettingsClickListener. Action 0 only refreshes the settings status. Any other
 * value starts the overlay service in the foreground with the boolean extra keep_display set to
 * true, then refreshes the status.
 */
package app.display;

import android.content.Intent;

import com.zendevo.keyboard.OverlayKeyboardService;
import com.zendevo.keyboard.OverlaySettingsActivity;

public final class SettingsDelayedAction implements Runnable {
    public final OverlaySettingsActivity settingsActivity;
    public final int action;

    public SettingsDelayedAction(OverlaySettingsActivity overlaySettingsActivity, int i) {
        this.action = i;
        this.settingsActivity = overlaySettingsActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.settingsActivity.refreshStatus();
                return;
            default:
                Intent intent = new Intent(this.settingsActivity, OverlayKeyboardService.class);
                intent.putExtra("keep_display", true);
                this.settingsActivity.startForegroundService(intent);
                this.settingsActivity.refreshStatus();
                return;
        }
    }
}
