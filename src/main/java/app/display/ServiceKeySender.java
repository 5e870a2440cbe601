/*
 * KeyButtonActions implementation that forwards button wiring to the OverlayKeyboardService held
 * in the service field and sends key combinations by injecting events through it. The mode field
 * only affects toString, where mode 1 treats the held object as a String and shows it in angle
 * brackets. Because commitText returns false, a CharKeyTypeTask using this sender always falls
 * back to key codes.
 */
package app.display;

import android.view.KeyEvent;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardService;

import java.util.Iterator;
import java.util.List;

public final class ServiceKeySender implements KeyButtonActions {
    public final int mode;
    public final Object service;

    /**
     * The held object must be an OverlayKeyboardService for the key methods, or a String when mode
     * is 1 for toString.
     */
    public ServiceKeySender(int i, Object obj) {
        this.mode = i;
        this.service = obj;
    }

    @Override
    public final void attachModifierKey(Button button, int keyCode, String label) {
        ((OverlayKeyboardService) this.service).attachModifierKey(button, keyCode, label);
    }

    @Override
    public final void attachShiftFunctionKey(Button button, int keyCode) {
        ((OverlayKeyboardService) this.service).attachShiftFunctionKey(button, keyCode);
    }

    @Override
    public final void attachRegularKey(Button button, int keyCode, boolean repeatable) {
        ((OverlayKeyboardService) this.service).attachRegularKey(button, keyCode, repeatable);
    }

    @Override
    public final void attachMouseClick(Button button, int mouseButton) {
        ((OverlayKeyboardService) this.service).attachMouseClick(button, mouseButton);
    }

    @Override
    public final void attachCapsLock(Button button) {
        ((OverlayKeyboardService) this.service).attachCapsLock(button);
    }

    @Override
    public final void sendKeyCombination(List modifierKeys, int keyCode) {
        OverlayKeyboardService overlayKeyboardService = (OverlayKeyboardService) this.service;
        boolean savedShift = overlayKeyboardService.pendingShift;
        boolean savedCtrl = overlayKeyboardService.pendingCtrl;
        boolean savedAlt = overlayKeyboardService.pendingAlt;
        Iterator it = modifierKeys.iterator();
        while (it.hasNext()) {
            int modifier = ((Number) it.next()).intValue();
            // Left and right codes set the same flag. Other codes are ignored, and flags are never
            // cleared, so modifiers already pending join the combination.
            if (modifier == KeyEvent.KEYCODE_SHIFT_LEFT || modifier == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                overlayKeyboardService.pendingShift = true;
            } else if (modifier == KeyEvent.KEYCODE_CTRL_LEFT || modifier == KeyEvent.KEYCODE_CTRL_RIGHT) {
                overlayKeyboardService.pendingCtrl = true;
            } else if (modifier == KeyEvent.KEYCODE_ALT_LEFT || modifier == KeyEvent.KEYCODE_ALT_RIGHT) {
                overlayKeyboardService.pendingAlt = true;
            }
        }
        // The flags are set before pressPendingModifiers and kept until releasePendingModifiers
        // has run, so both calls see the same combination.
        overlayKeyboardService.pressPendingModifiers();
        overlayKeyboardService.injectKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
        overlayKeyboardService.injectKeyEvent(keyCode, KeyEvent.ACTION_UP);
        overlayKeyboardService.releasePendingModifiers();
        // Restore the modifier state that was active before the combination
        overlayKeyboardService.pendingShift = savedShift;
        overlayKeyboardService.pendingCtrl = savedCtrl;
        overlayKeyboardService.pendingAlt = savedAlt;
        // The visuals are refreshed after the restore, so they show the saved modifier state
        // rather than the combination's.
        overlayKeyboardService.updateModifierVisuals();
    }

    @Override
    public final boolean commitText(String label) {
        // This sender never takes text directly.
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
