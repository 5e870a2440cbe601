/*
 * Builds short display labels for custom buttons. A fixed table pairs label text with Android key
 * codes, and keyNameOf looks codes up in it. keyLabel picks a label from a button's custom label,
 * action type, key code, modifiers, text or mouse button, and calls keyNameOf for the key-based
 * types.
 */
package app.display;

import android.view.KeyEvent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Key code names and short labels for custom buttons.
 */
public abstract class KeyLabels {

    /**
     * Backed by the array from the static block, so it is fixed-size: add and remove throw. Entry
     * order matters because lookups return the first match.
     */
    public static final List<KeyCodeEntry> keyList;

    static {
        // The "(none)" entry maps code 0, so keyNameOf(0) gives "(none)" rather than "?".
        KeyCodeEntry[] keyCodeEntries = new KeyCodeEntry[]{
            new KeyCodeEntry("(none)", 0),
            new KeyCodeEntry("A", 29), new KeyCodeEntry("B", 30), new KeyCodeEntry("C", 31),
            new KeyCodeEntry("D", 32), new KeyCodeEntry("E", 33), new KeyCodeEntry("F", 34),
            new KeyCodeEntry("G", 35), new KeyCodeEntry("H", 36), new KeyCodeEntry("I", 37),
            new KeyCodeEntry("J", 38), new KeyCodeEntry("K", 39), new KeyCodeEntry("L", 40),
            new KeyCodeEntry("M", 41), new KeyCodeEntry("N", 42), new KeyCodeEntry("O", 43),
            new KeyCodeEntry("P", 44), new KeyCodeEntry("Q", 45), new KeyCodeEntry("R", 46),
            new KeyCodeEntry("S", 47), new KeyCodeEntry("T", 48), new KeyCodeEntry("U", 49),
            new KeyCodeEntry("V", 50), new KeyCodeEntry("W", 51), new KeyCodeEntry("X", 52),
            new KeyCodeEntry("Y", 53), new KeyCodeEntry("Z", 54),
            new KeyCodeEntry("0", 7), new KeyCodeEntry("1", 8), new KeyCodeEntry("2", 9),
            new KeyCodeEntry("3", 10), new KeyCodeEntry("4", 11), new KeyCodeEntry("5", 12),
            new KeyCodeEntry("6", 13), new KeyCodeEntry("7", 14), new KeyCodeEntry("8", 15),
            new KeyCodeEntry("9", 16),
            new KeyCodeEntry("F1", 131), new KeyCodeEntry("F2", 132), new KeyCodeEntry("F3", 133),
            new KeyCodeEntry("F4", 134), new KeyCodeEntry("F5", 135), new KeyCodeEntry("F6", 136),
            new KeyCodeEntry("F7", 137), new KeyCodeEntry("F8", 138), new KeyCodeEntry("F9", 139),
            new KeyCodeEntry("F10", 140), new KeyCodeEntry("F11", 141), new KeyCodeEntry("F12", 142),
            new KeyCodeEntry("Enter", 66), new KeyCodeEntry("Space", 62), new KeyCodeEntry("Tab", 61),
            new KeyCodeEntry("Backspace", 67), new KeyCodeEntry("Delete", 112),
            new KeyCodeEntry("Escape", 111), new KeyCodeEntry("Insert", 124),
            new KeyCodeEntry("Up", 19), new KeyCodeEntry("Down", 20),
            new KeyCodeEntry("Left", 21), new KeyCodeEntry("Right", 22),
            new KeyCodeEntry("Home", 122), new KeyCodeEntry("End", 123),
            new KeyCodeEntry("Page Up", 92), new KeyCodeEntry("Page Down", 93),
            new KeyCodeEntry("Comma", 55), new KeyCodeEntry("Period", 56),
            new KeyCodeEntry("Slash", 76), new KeyCodeEntry("Backslash", 73),
            new KeyCodeEntry("Semicolon", 74), new KeyCodeEntry("Apostrophe", 75),
            new KeyCodeEntry("Minus", 69), new KeyCodeEntry("Equals", 70),
            new KeyCodeEntry("Left Bracket", 71), new KeyCodeEntry("Right Bracket", 72),
            new KeyCodeEntry("Grave", 68),
            new KeyCodeEntry("Volume Up", 24), new KeyCodeEntry("Volume Down", 25),
            new KeyCodeEntry("Mute", 164), new KeyCodeEntry("Play/Pause", 85),
            new KeyCodeEntry("Next Track", 87), new KeyCodeEntry("Prev Track", 88),
        };
        keyList = Arrays.asList(keyCodeEntries);
    }

    /**
     * Linear scan in table order that stops at the first entry with the code. A code not in the
     * table, such as 999, gives "?".
     */
    public static String keyNameOf(int keyCode) {
        Iterator<KeyCodeEntry> iterator = keyList.iterator();

        KeyCodeEntry entry = null;
        while (iterator.hasNext()) {
            KeyCodeEntry current = iterator.next();
            if (current.keyCode == keyCode) {
                entry = current;
                break;
            }
        }
        return entry != null ? entry.label : "?";
    }

    /**
     * A custom label takes precedence unless it is blank. Otherwise the label is built from
     * actionType, which must not be null.
     */
    public static String keyLabel(CustomButton customButton) {
        int keyCode = customButton.keyCode;
        String label = customButton.label;
        // Empty and whitespace-only labels are treated alike: a label of "  " falls through to the
        // action type.
        if (!StringsKt.isBlank(label)) {
            return label;
        }
        String actionType = customButton.actionType;
        // Action types are compared case-sensitively, so "Key" would not match here.
        if (actionType.equals("key")) {
            return keyNameOf(keyCode);
        }
        if (actionType.equals("combo")) {
            // For example, if the modifiers join to "Ct+Sh" and keyCode is 31, the result is
            // "Ct+Sh+C". With no joined modifiers, only the key name is returned.
            String joined = CollectionsKt.joinToString(customButton.modifiers, "+", "", "", -1, "...", (Function1) new ValueSelector(0));
            String key = keyNameOf(keyCode);
            // The join limit of -1 means no truncation, so every modifier is kept and "..." never
            // appears.
            if (StringsKt.isBlank(joined)) {
                return key;
            }
            return joined + "+" + key;
        }
        if (actionType.equals("text")) {

            String text = customButton.text;
            // Text of up to 8 characters is shown whole. Longer text is cut to 7 characters plus
            // an ellipsis, 8 in all, so "Hello World" becomes "Hello W…". The text must not be
            // null.
            if (text.length() <= 8) {
                return text;
            }
            int end = 7;

            // Here the text always has more than 8 characters, so the bound check always picks 7.
            String substring = text.substring(0, end <= text.length() ? end : text.length());
            return substring + "\u2026";
        }
        // For example, keyCode 47 gives "Sh+S".
        if (actionType.equals("shift_fn")) {
            return "Sh+" + keyNameOf(keyCode);
        }
        if (!actionType.equals("modifier")) {
            // Mouse button 1 gives "RClick", 2 gives "MClick", and any other value gives "LClick".
            // An action type not handled above gives an empty label.
            return actionType.equals("caps_lock") ? "Caps" : actionType.equals("mouse_click") ? (customButton.mouseButton == 1 ? "RClick" : (customButton.mouseButton == 2 ? "MClick" : "LClick")) : "";
        }
        // The left and right codes map to one name each: Ctrl, Shift and Alt. Any other modifier
        // code gives "Mod".
        return (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) ? "Ctrl" : ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) ? "Shift" : ((keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) ? "Alt" : "Mod"));
    }
}
