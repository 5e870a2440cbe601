package app.display;

import android.widget.Button;

import java.util.List;

public interface KeyButtonActions {
    /**
     * Attaches a mouse-click key; empty by default, since the input method has no pointer to click.
     */
    default void attachMouseClick(Button btn, int mouseButton) {}
    boolean commitText(String text);
    void attachShiftFunctionKey(Button btn, int keyCode);
    void attachRegularKey(Button btn, int keyCode, boolean repeatable);
    void sendKeyCombination(List modifiers, int keyCode);
    void attachModifierKey(Button btn, int keyCode, String label);
    void attachCapsLock(Button btn);
}
