/*
 * Debounces display events on the service's handler. Each added, changed or removed display
 * cancels any pending run of displayChangeRunnable and posts it again, so a burst of events yields
 * one run after the last event.
 */
package app.display;

import android.hardware.display.DisplayManager;

import com.zendevo.keyboard.OverlayKeyboardService;

/**
 * Reschedules the overlay service's display-change handling whenever a display
 * is added, changed or removed.
 */
public final class DisplayChangeListener implements DisplayManager.DisplayListener {
    public final OverlayKeyboardService service;

    public DisplayChangeListener(OverlayKeyboardService service) {
        this.service = service;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
        // Removing first keeps only one pending run; without it each event in a burst would queue
        // its own run.
        this.service.handler.removeCallbacks(this.service.displayChangeRunnable);
        this.service.handler.postDelayed(this.service.displayChangeRunnable, 200L);
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        this.service.handler.removeCallbacks(this.service.displayChangeRunnable);
        // Changes wait 300 ms before the run, adds and removes 200 ms.
        this.service.handler.postDelayed(this.service.displayChangeRunnable, 300L);
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
        this.service.handler.removeCallbacks(this.service.displayChangeRunnable);
        this.service.handler.postDelayed(this.service.displayChangeRunnable, 200L);
    }
}
