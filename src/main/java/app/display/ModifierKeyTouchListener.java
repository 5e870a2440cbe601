/*
 * Handles a modifier key's touches and, for kind 0, keeps the IME service's ALT, CTRL and SHIFT
 * state in step with them. In mouse mode a press flips the matching pressed flag. Otherwise a down
 * sets the matching locked flag and sends a key down, and an up or cancel clears it and sends a
 * key up. After each change the service redraws its modifier buttons from keyboardView, when that
 * view exists.
 */
package app.display;

import android.app.Service;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardImeService;
import com.zendevo.keyboard.OverlayKeyboardService;

/**
 * Touch handler for modifier and other keys. Kind 0 drives OverlayKeyboardImeService directly; any
 * other kind delegates to OverlayKeyboardService.onModifierKeyTouch.
 */
public final class ModifierKeyTouchListener implements View.OnTouchListener {
    // Selects which service handles the touch
    public final int kind;
    public final Button button;
    /**
     * Cast to OverlayKeyboardImeService when kind is 0 and to OverlayKeyboardService otherwise, so
     * a service of the other type throws ClassCastException on the first touch.
     */
    public final Service service;
    /**
     * Compared case-sensitively with ALT, CTRL and SHIFT; any other name changes no modifier flag.
     */
    public final String keyName;
    /**
     * Sent through sendKeyWithMeta only outside mouse mode; a mouse-mode press sends no key event.
     */
    public final int keyCode;

    /**
     * The last argument becomes kind; 0 selects the IME path and any other value the overlay path.
     */
    public ModifierKeyTouchListener(Button button, Service service, String keyName, int keyCode, int i) {
        this.kind = i;
        this.button = button;
        this.service = service;
        this.keyName = keyName;
        this.keyCode = keyCode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        Service service = this.service;
        // Case 0 returns from every branch, so it never falls through into default.
        switch (this.kind) {
            case 0:
                OverlayKeyboardImeService ime = (OverlayKeyboardImeService) service;
                // Press styling updates on every event before the mode checks, so visuals follow
                // touches in both modes.
                ThemeManager.updatePressState(this.button, event);
                // mouseModeOn is read on each event, so the branch taken follows the service's
                // mode at that moment.
                if (ime.mouseModeOn) {
                    // In mouse mode modifiers toggle on press instead of being held
                    if (event.getAction() != MotionEvent.ACTION_DOWN) return true;
                    // Switching on hashCode and then checking equals follows Java's string-switch
                    // form. A key that is not ALT, CTRL or SHIFT toggles nothing but still
                    // refreshes and vibrates.
                    switch (this.keyName.hashCode()) {
                        case 64905:
                            // A toggle: the first tap on ALT turns altPressed from false to true,
                            // and the next tap turns it back to false.
                            if (this.keyName.equals("ALT")) ime.altPressed = !ime.altPressed;
                            break;
                        case 2079339:
                            if (this.keyName.equals("CTRL")) ime.ctrlPressed = !ime.ctrlPressed;
                            break;
                        case 78869602:
                            if (this.keyName.equals("SHIFT")) ime.shiftPressed = !ime.shiftPressed;
                            break;
                    }
                    View keyboardView = ime.keyboardView;
                    if (keyboardView != null) ime.refreshModifierButtons(keyboardView);
                    ime.vibrateKey();
                    return true;
                } else {
                    // A cancelled touch releases exactly like an up, so a modifier cannot stay
                    // locked.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            switch (this.keyName.hashCode()) {
                                case 64905:
                                    // The flag is set before the key down is sent and before the
                                    // buttons are refreshed, so both run with ALT already locked.
                                    if (this.keyName.equals("ALT")) ime.altLocked = true;
                                    break;
                                case 2079339:
                                    if (this.keyName.equals("CTRL")) ime.ctrlLocked = true;
                                    break;
                                case 78869602:
                                    if (this.keyName.equals("SHIFT")) ime.shiftLocked = true;
                                    break;
                            }
                            ime.sendKeyWithMeta(this.keyCode, KeyEvent.ACTION_DOWN);
                            View kbView = ime.keyboardView;
                            if (kbView != null) ime.refreshModifierButtons(kbView);
                            ime.vibrateKey();
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            switch (this.keyName.hashCode()) {
                                case 64905:
                                    // Release sets the flag to false rather than flipping it, so a
                                    // repeated up or cancel leaves it false.
                                    if (this.keyName.equals("ALT")) ime.altLocked = false;
                                    break;
                                case 2079339:
                                    if (this.keyName.equals("CTRL")) ime.ctrlLocked = false;
                                    break;
                                case 78869602:
                                    if (this.keyName.equals("SHIFT")) ime.shiftLocked = false;
                                    break;
                            }
                            // Release gives no vibration; only the press does.
                            ime.sendKeyWithMeta(this.keyCode, KeyEvent.ACTION_UP);
                            View kbView2 = ime.keyboardView;
                            if (kbView2 != null) ime.refreshModifierButtons(kbView2);
                            return true;
                        default:
                            // Other actions, such as moves, return false and are not consumed.
                            return false;
                    }
                }
            default:
                // The overlay path gets both the stored button and the touched view, and its
                // return value decides whether the event is consumed.
                OverlayKeyboardService overlay = (OverlayKeyboardService) service;
                return OverlayKeyboardService.onModifierKeyTouch(this.button, overlay, this.keyName, this.keyCode, view, event);
        }
    }
}
