/*
 * Click listener for a custom button. Mode 0 sends the button's key code with its modifiers as one
 * combination. Any other mode types the button's text one character at a time through
 * CharKeyTypeTask tasks posted to the main looper.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class SequenceClickListener implements View.OnClickListener {

    public final CustomButton state;
    public final KeyButtonActions sender;
    public final int mode;

    public SequenceClickListener(CustomButton buttonState, KeyButtonActions sender, int mode) {
        this.mode = mode;
        state = buttonState;
        this.sender = sender;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                CustomButton buttonState = state;
                int keyCode = buttonState.keyCode;
                // A key code of 0 means the button has no key, so the click does nothing.
                if (keyCode != 0) {
                    sender.sendKeyCombination(buttonState.modifiers, keyCode);
                    return;
                }
                return;
            }
            default: {
                CustomButton buttonState = state;
                String text = buttonState.text;
                int delayMs = buttonState.delayMs;
                if (text.length() != 0) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // A negative delay is treated as 0, so every character is posted with no
                    // delay.
                    if (delayMs < 0) {
                        delayMs = 0;
                    }
                    // The delay is held as a long so that delayMs_ * i is computed in long
                    // arithmetic and cannot overflow int for long texts or long delays.
                    long delayMs_ = delayMs;
                    int length = text.length();
                    int i = 0;
                    // Type each character in turn, spaced by the configured delay
                    while (i < length) {
                        char ch = text.charAt(i);
                        // Character i is scheduled at delayMs * i after the click. For example,
                        // "abc" with a 50 ms delay types at 0, 50 and 100 ms.
                        handler.postDelayed(new CharKeyTypeTask(sender, ch), delayMs_ * i);
                        i++;
                    }
                    return;
                }
                return;
            }
        }
    }
}
