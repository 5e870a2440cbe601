package app.display;

import android.widget.Button;

import java.util.List;

public interface KeyButtonActions {
    /**
     * Attaches a mouse-click key; empty by default, since the input method has no pointer to click.
     */
    default void onButtonTap(Button btn, int index) {}
    boolean matchesLabel(String label);
    void setButtonStyle(Button btn, int color);
    void setButtonPressed(Button btn, int normalColor, boolean isPressed);
    void setItems(List items, int slot);
    void applyButtonLabel(Button btn, int index, String label);
    void resetButton(Button btn);
}
