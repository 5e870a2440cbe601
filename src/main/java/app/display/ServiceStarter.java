/*
 * Runnable the settings activity posts to act later. Action 3 and any value outside 0 to 7
 * re-apply the display target. Actions 0 to 2 and 4 to 7 start the overlay service in the
 * foreground.
 */
package app.display;

import android.content.Intent;

import com.zendevo.keyboard.OverlayKeyboardService;

/**
 * Starts the overlay service or re-applies the display target, depending on the action.
 */
public final class ServiceStarter implements Runnable {
    public final SettingsActivity owner;
    public final int action;

    public ServiceStarter(SettingsActivity settingsActivity, int action) {
        this.action = action;
        this.owner = settingsActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Under Android's foreground-service rule, a service started this way must call
                // startForeground soon after starting, or the system stops it.
                this.owner.startForegroundService(new Intent(this.owner, OverlayKeyboardService.class));
                return;
            case 1:
                this.owner.startForegroundService(new Intent(this.owner, OverlayKeyboardService.class));
                return;
            case 2:
                this.owner.startForegroundService(new Intent(this.owner, OverlayKeyboardService.class));
                return;
            case 3:
                this.owner.applyDisplayTarget();
                return;
            case 4:
                this.owner.startForegroundService(new Intent(this.owner, OverlayKeyboardService.class));
                return;
            case 5:
                this.owner.startForegroundService(new Intent(this.owner, OverlayKeyboardService.class));
                return;
            case 6:
                this.owner.startForegroundService(new Intent(this.owner, OverlayKeyboardService.class));
                return;
            case 7:
                this.owner.startForegroundService(new Intent(this.owner, OverlayKeyboardService.class));
                return;
            default:
                this.owner.applyDisplayTarget();
                return;
        }
    }
}
