package app.display;

import java.util.Collections;

import kotlin.Pair;

/**
 * Types one character through the sender. Characters outside letters, digits, space, newline and
 * tab are dropped silently.
 */
public final class CharKeyTypeTask implements Runnable {
    public final char character;
    public final KeyButtonActions sender;

    public CharKeyTypeTask(KeyButtonActions sender, char c) {
        this.sender = sender;
        this.character = c;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Pair colorEntry;
        String valueOf = String.valueOf(this.character);
        KeyButtonActions keyButtonActions = this.sender;
        // When the sender accepts the character as a label, no key is sent from here.
        if (keyButtonActions.commitText(valueOf)) {
            return;
        }
        // Map the character to an Android key code and whether shift is needed
        int i = this.character;
        // Letters start at key code 29, so 'c' (99) gives 99 - 97 + 29 = 31. Uppercase uses the
        // same codes plus shift. Digits start at 7, so '5' gives 12.
        if (97 <= i && i < 123) {
            colorEntry = new Pair(Integer.valueOf((i - 97) + 29), Boolean.FALSE);
        } else if (65 <= i && i < 91) {
            colorEntry = new Pair(Integer.valueOf((i - 65) + 29), Boolean.TRUE);
        } else if (48 <= i && i < 58) {
            colorEntry = new Pair(Integer.valueOf((i - 48) + 7), Boolean.FALSE);
        } else if (i == 32) {
            colorEntry = new Pair(62, Boolean.FALSE);
        } else if (i == 10) {
            colorEntry = new Pair(66, Boolean.FALSE);
        } else if (i == 9) {
            colorEntry = new Pair(61, Boolean.FALSE);
        } else {
            return;
        }
        int intValue = ((Number) colorEntry.getFirst()).intValue();
        boolean booleanValue = ((Boolean) colorEntry.getSecond()).booleanValue();
        // A shifted character carries 59 (left shift) as its only modifier.
        keyButtonActions.sendKeyCombination(booleanValue ? Collections.singletonList(59) : Collections.emptyList(), intValue);
    }
}
