/*
 * Routes a key's touches by mode: two modes forward them to static OverlayKeyboardService
 * handlers, and the rest send the key wrapped in a left-shift press through the IME service. On
 * that path a down sends shift down and then the key down, recording both codes in the service's
 * keyDownTimes. An up or cancel sends the key up and then shift up, and removes both entries. This
 * path neither repeats nor touches sticky modifiers.
 */
package app.display;

import android.app.Service;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardImeService;
import com.zendevo.keyboard.OverlayKeyboardService;

import java.util.Map;

/**
 * Modes 0 and 1 hand the touch to the overlay service. Any other mode sends the key with shift
 * through the IME service.
 */
public final class ShiftedKeyTouchListener implements View.OnTouchListener {

    public final Button button;
    public final int keyCode;
    public final Service service;
    /**
     * 0 and 1 cast service to OverlayKeyboardService; every other value casts it to
     * OverlayKeyboardImeService.
     */
    public final int mode;

    public ShiftedKeyTouchListener(Button button, Service service, int keyCode, int mode) {
        this.mode = mode;
        this.button = button;
        this.service = service;
        this.keyCode = keyCode;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                // The overlay handler's return value decides whether the event is consumed.
                return OverlayKeyboardService.onShiftFunctionKeyTouch(button, (OverlayKeyboardService) service, keyCode, view, motionEvent);
            case 1:
                return OverlayKeyboardService.onMouseClickTouch(button, (OverlayKeyboardService) service, keyCode, view, motionEvent);
            default:
                OverlayKeyboardImeService imeService = (OverlayKeyboardImeService) service;
                Map keyDownTimes = imeService.keyDownTimes;
                // Press styling follows every event, including moves that this listener then
                // returns false for.
                ThemeManager.updatePressState(button, motionEvent);
                int action = motionEvent.getAction();
                // Key 59 (left shift) is held around the key to produce its shifted form
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Release runs in reverse press order, key then shift, so the key never
                        // goes up without shift held. Cancel is treated like up so shift is not
                        // left down.
                        imeService.sendKeyWithMeta(keyCode, KeyEvent.ACTION_UP);
                        // Each remove follows its own key up, so keyDownTimes drops an entry only
                        // after that key has been released.
                        keyDownTimes.remove(keyCode);
                        imeService.sendKeyWithMeta(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.ACTION_UP);
                        keyDownTimes.remove(KeyEvent.KEYCODE_SHIFT_LEFT);
                    } else {
                        return false;
                    }
                } else {
                    // On down, shift is sent before the key. Both get the same uptime in
                    // keyDownTimes, and both entries are removed again on release.
                    imeService.vibrateKey();
                    long uptimeMillis = SystemClock.uptimeMillis();
                    keyDownTimes.put(KeyEvent.KEYCODE_SHIFT_LEFT, uptimeMillis);
                    imeService.sendKeyWithMeta(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.ACTION_DOWN);
                    keyDownTimes.put(keyCode, uptimeMillis);
                    imeService.sendKeyWithMeta(keyCode, KeyEvent.ACTION_DOWN);
                }
                // Only down, up and cancel reach here, and all three are consumed.
                return true;
        }
    }
}
