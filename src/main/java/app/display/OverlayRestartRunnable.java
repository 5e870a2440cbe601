/*
 * Starts OverlayKeyboardService as a foreground service with the stored context when run.
 */
package app.display;

import android.content.Context;
import android.content.Intent;

import com.zendevo.keyboard.OverlayKeyboardService;

/**
 * The second half of the overlay restart after a layout save (LayoutEditorClickListener, id 0).
 * The save stops a running overlay and posts this to start it again, so the service comes back
 * with the saved layout.
 */
public final class OverlayRestartRunnable implements Runnable {
    private final Context context;

    public OverlayRestartRunnable(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // A service started this way must call startForeground shortly afterwards, or the system
        // stops it.
        context.startForegroundService(new Intent(context, OverlayKeyboardService.class));
    }
}
