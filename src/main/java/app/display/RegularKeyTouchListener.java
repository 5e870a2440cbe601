/*
 * Turns a key's touches into key down and up events for the IME service, with optional auto-repeat
 * while the key is held, or passes them to the overlay service. The IME path shares three pieces
 * of the service's state: keyDownTimes maps a key code to its press time, repeatRunnables maps it
 * to its pending KeyRepeatRunnable, and handler runs that runnable. A down adds both entries and
 * schedules the repeat. An up or cancel unschedules it and removes both entries, so each down
 * needs a later up or cancel to clear them.
 */
package app.display;

import android.app.Service;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardImeService;
import com.zendevo.keyboard.OverlayKeyboardService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Touch handling for a key button; mode 0 serves the IME service, any other mode the overlay service.
 */
public final class RegularKeyTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Button button;
    public final Service service;
    public final int keyCode;
    /**
     * Only keys built with repeating true get a KeyRepeatRunnable on press; the rest send one down
     * and one up.
     */
    public final boolean repeating;

    public RegularKeyTouchListener(Button button, Service service, int keyCode, boolean repeating, int mode) {
        this.mode = mode;
        this.button = button;
        this.service = service;
        this.keyCode = keyCode;
        this.repeating = repeating;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Button btn = this.button;
        switch (this.mode) {
            case 0: {
                // In mode 0, service must be an OverlayKeyboardImeService, or this cast throws.
                OverlayKeyboardImeService imeService = (OverlayKeyboardImeService) this.service;
                Map keyDownTimes = imeService.keyDownTimes;
                Handler handler = imeService.handler;
                LinkedHashMap repeatRunnables = imeService.repeatRunnables;
                // Feedback is applied for every event, before actions are filtered.
                ThemeManager.updatePressState(btn, event);
                int action = event.getAction();
                int code = keyCode;
                // The action is not masked, so moves and pointer actions return false.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                        return false;
                    }
                    // Released or cancelled: stop repeating and send key up
                    Runnable runnable = (Runnable) repeatRunnables.get(code);
                    // A key without repeat has no entry, so the lookup yields null and nothing is
                    // unscheduled.
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    // Removing a code with no entry leaves the maps unchanged, so these removals
                    // need no prior check.
                    repeatRunnables.remove(Integer.valueOf(code));
                    keyDownTimes.remove(Integer.valueOf(code));
                    // The sticky modifiers are released only after the key up has been sent.
                    imeService.sendKeyWithMeta(code, KeyEvent.ACTION_UP);
                    imeService.releaseStickyModifiers();
                } else {
                    // The sticky modifiers must be pressed before the key down is sent.
                    imeService.pressStickyModifiers();
                    imeService.sendKeyWithMeta(code, KeyEvent.ACTION_DOWN);
                    imeService.vibrateKey();
                    // uptimeMillis is the same clock that MotionEvent and KeyEvent times use, not
                    // wall-clock time.
                    keyDownTimes.put(code, SystemClock.uptimeMillis());
                    if (repeating) {
                        KeyRepeatRunnable repeat = new KeyRepeatRunnable(imeService, code, 0);
                        // Stored under the key code so the release branch can find and unschedule
                        // it.
                        repeatRunnables.put(code, repeat);
                        // The first repeat comes 500 ms after the press and then every 50 ms, so a
                        // hold of 1 second gives about 10 repeats.
                        handler.postDelayed(repeat, 500L);
                    }
                }
                // Returning true consumes down, up and cancel, so the button's own click handling
                // never sees them.
                return true;
            }
            default: {
                OverlayKeyboardService overlayService = (OverlayKeyboardService) this.service;
                int code = keyCode;
                boolean repeat = repeating;
                // Every other mode hands the whole event to the overlay service.
                return OverlayKeyboardService.onRegularKeyTouch(btn, overlayService, code, repeat, view, event);
            }
        }
    }
}
