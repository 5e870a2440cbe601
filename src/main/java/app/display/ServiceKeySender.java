package app.display;

import android.view.KeyEvent;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardService;

import java.util.Iterator;
import java.util.List;

/**
 * KeyButtonActions backed by the overlay service. In mode 1 service holds a String that only
 * toString uses, and the other methods would throw ClassCastException.
 */
public final class ServiceKeySender implements KeyButtonActions {
    public final int mode;
    public final Object service;

    public ServiceKeySender(int i, Object obj) {
        this.mode = i;
        this.service = obj;
    }

    @Override
    public final void attachModifierKey(Button callbackClicked, int position, String newLabel) {
        ((OverlayKeyboardService) this.service).attachModifierKey(callbackClicked, position, newLabel);
    }

    @Override
    public final void attachShiftFunctionKey(Button button, int i) {
        ((OverlayKeyboardService) this.service).attachShiftFunctionKey(button, i);
    }

    @Override
    public final void attachRegularKey(Button button, int position, boolean isPressed) {
        ((OverlayKeyboardService) this.service).attachRegularKey(button, position, isPressed);
    }

    @Override
    public final void attachMouseClick(Button button, int position) {
        ((OverlayKeyboardService) this.service).attachMouseClick(button, position);
    }

    @Override
    public final void attachCapsLock(Button callbackClicked) {
        ((OverlayKeyboardService) this.service).attachCapsLock(callbackClicked);
    }

    @Override
    public final void sendKeyCombination(List modifierKeys, int position) {
        OverlayKeyboardService overlayKeyboardService = (OverlayKeyboardService) this.service;
        // The current modifier flags are saved so a one-off combination leaves latched modifiers
        // as they were.
        boolean z = overlayKeyboardService.pendingShift;
        boolean z2 = overlayKeyboardService.pendingCtrl;
        boolean z3 = overlayKeyboardService.pendingAlt;
        Iterator it = modifierKeys.iterator();
        while (it.hasNext()) {
            int keyCode = ((Number) it.next()).intValue();
            // Left and right codes set the same flag. Other
            // codes are ignored, and flags are never cleared, so modifiers already pending join
            // the combination.
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                overlayKeyboardService.pendingShift = true;
            } else if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
                overlayKeyboardService.pendingCtrl = true;
            } else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                overlayKeyboardService.pendingAlt = true;
            }
        }
        overlayKeyboardService.pressPendingModifiers();
        // The target sees the modifiers down, then key down and key up, then the modifiers up.
        overlayKeyboardService.injectKeyEvent(position, KeyEvent.ACTION_DOWN);
        overlayKeyboardService.injectKeyEvent(position, KeyEvent.ACTION_UP);
        overlayKeyboardService.releasePendingModifiers();
        // Restore the modifier state that was active before the combination
        overlayKeyboardService.pendingShift = z;
        overlayKeyboardService.pendingCtrl = z2;
        overlayKeyboardService.pendingAlt = z3;
        overlayKeyboardService.updateModifierVisuals();
    }

    @Override
    public final boolean commitText(String label) {
        // Always false, so CharKeyTypeTask never skips a character for this sender.
        return false;
    }

    public final String toString() {
        switch (this.mode) {
            case 1:
                return "<" + ((String) this.service) + ">";
            default:
                return super.toString();
        }
    }
}
