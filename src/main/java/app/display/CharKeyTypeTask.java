/*
 * Types one character through a KeyButtonActions sender. It first offers the character as
 * committed text, and if the sender declines, it sends it as a key press with an optional left
 * Shift.
 */
package app.display;

import android.view.KeyEvent;

import java.util.Collections;

import kotlin.Pair;

public final class CharKeyTypeTask implements Runnable {
    public final char character;
    public final KeyButtonActions sender;

    public CharKeyTypeTask(KeyButtonActions sender, char c) {
        this.sender = sender;
        this.character = c;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Pair keyAndShift;
        String text = String.valueOf(this.character);
        // A true result from commitText means the sender took the text, so no key event is sent.
        if (sender.commitText(text)) {
            return;
        }
        // Map the character to an Android key code and whether shift is needed
        int i = this.character;
        // Letters and digits map by offset, since KEYCODE_A to KEYCODE_Z and KEYCODE_0 to
        // KEYCODE_9 are consecutive. For example, 'C' (67) is 67 - 65 = 2 past KEYCODE_A, which
        // gives KEYCODE_C with Shift.
        if (97 <= i && i < 123) {
            keyAndShift = new Pair((i - 97) + KeyEvent.KEYCODE_A, Boolean.FALSE);
        } else if (65 <= i && i < 91) {
            keyAndShift = new Pair((i - 65) + KeyEvent.KEYCODE_A, Boolean.TRUE);
        } else if (48 <= i && i < 58) {
            keyAndShift = new Pair((i - 48) + KeyEvent.KEYCODE_0, Boolean.FALSE);
        } else if (i == 32) {
            keyAndShift = new Pair(KeyEvent.KEYCODE_SPACE, Boolean.FALSE);
        } else if (i == 10) {
            keyAndShift = new Pair(KeyEvent.KEYCODE_ENTER, Boolean.FALSE);
        } else if (i == 9) {
            keyAndShift = new Pair(KeyEvent.KEYCODE_TAB, Boolean.FALSE);
        } else {
            // Any other character, such as punctuation, a carriage return or a non-ASCII letter,
            // is dropped without sending anything.
            return;
        }
        int keyCode = ((Number) keyAndShift.getFirst()).intValue();
        boolean shifted = ((Boolean) keyAndShift.getSecond()).booleanValue();
        // Shift is the only modifier this task ever adds.
        sender.sendKeyCombination(shifted ? Collections.singletonList(KeyEvent.KEYCODE_SHIFT_LEFT) : Collections.emptyList(), keyCode);
    }
}
