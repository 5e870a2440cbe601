/*
 * Sends repeated presses of one key code. Each run sends key up, then key down, through the IME
 * service in mode 0 or the overlay service otherwise. It then posts itself again on that service's
 * handler 50 ms later, so the repeats go on until the runnable is removed from that handler.
 */
package app.display;

import android.app.Service;
import android.view.KeyEvent;

import com.zendevo.keyboard.OverlayKeyboardImeService;
import com.zendevo.keyboard.OverlayKeyboardService;

/**
 * Repeats a held key every 50 ms; mode 0 uses the IME service, any other mode the overlay service.
 */
public final class KeyRepeatRunnable implements Runnable {
    public final int mode;
    public final Service service;
    public final int keyCode;

    public KeyRepeatRunnable(Service service, int keyCode, int mode) {
        this.mode = mode;
        this.service = service;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // The service given to the constructor must match the mode, or this cast throws
                // ClassCastException.
                OverlayKeyboardImeService imeService = (OverlayKeyboardImeService) this.service;
                // Up is sent before down, so after each run the key is left pressed, as it was
                // after the first press.
                imeService.sendKeyWithMeta(keyCode, KeyEvent.ACTION_UP);
                imeService.sendKeyWithMeta(keyCode, KeyEvent.ACTION_DOWN);
                // Nothing here ends the loop; it only stops when this runnable is removed from the
                // same handler.
                imeService.handler.postDelayed(this, 50L);
                break;
            }
            default: {
                OverlayKeyboardService overlayService = (OverlayKeyboardService) this.service;
                overlayService.injectKeyEvent(keyCode, KeyEvent.ACTION_UP);
                overlayService.injectKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                overlayService.handler.postDelayed(this, 50L);
                break;
            }
        }
    }
}
