/*
 * Runs one of four keyboard-service actions on click, chosen by kind: toggle caps lock, open the
 * settings activity, show the system input method picker, or toggle mouse mode. The two toggles
 * change flags on the shared service and redraw its modifier buttons only while a keyboard view
 * exists. All four paths call vibrateKey.
 */
package app.display;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendevo.keyboard.ImeSettingsActivity;
import com.zendevo.keyboard.OverlayKeyboardImeService;

public final class ImeServiceClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int kind;
    public final OverlayKeyboardImeService service;

    public ImeServiceClickListener(OverlayKeyboardImeService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void onClick(View view) {
        OverlayKeyboardImeService ime = this.service;
        switch (kind) {
            case 0:
                // The local caps flag is flipped, and KeyEvent.KEYCODE_CAPS_LOCK is also sent down
                // then up.
                service.capsLocked = !service.capsLocked;
                service.sendKeyWithMeta(KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.ACTION_DOWN);
                service.sendKeyWithMeta(KeyEvent.KEYCODE_CAPS_LOCK, KeyEvent.ACTION_UP);
                View keyboardView = service.keyboardView;
                // Without a keyboard view the redraw is skipped, yet the flag change and both key
                // events have already taken effect.
                if (keyboardView != null) service.refreshModifierButtons(keyboardView);
                service.vibrateKey();
                break;
            case 1:
                OverlayKeyboardImeService svc = ime;
                svc.vibrateKey();
                Intent settingsIntent = new Intent(svc, ImeSettingsActivity.class);
                // NEW_TASK is needed when starting from a service context.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                settingsIntent.putExtra("open_settings", true);
                svc.startActivity(settingsIntent);
                break;
            case 2:
                OverlayKeyboardImeService svc2 = ime;
                svc2.vibrateKey();
                Object imm = svc2.getSystemService(Context.INPUT_METHOD_SERVICE);
                ((InputMethodManager) imm).showInputMethodPicker();
                break;
            // Any kind other than 0, 1 or 2 reaches here and toggles mouse mode.
            default:
                OverlayKeyboardImeService service2 = ime;
                boolean wasMouseMode = service2.mouseModeOn;
                service2.mouseModeOn = !wasMouseMode;
                // Leaving mouse mode clears the toggled modifiers
                if (wasMouseMode) {
                    service2.shiftPressed = false;
                    service2.ctrlPressed = false;
                    service2.altPressed = false;
                }
                // Example: with mouse mode on and shift held, a click turns mouse mode off and
                // clears shift, ctrl and alt before the redraw. The next click turns it on again
                // and leaves the modifiers cleared.
                View kbView = service2.keyboardView;
                if (kbView != null) service2.refreshModifierButtons(kbView);
                service2.vibrateKey();
                break;
        }
    }
}
