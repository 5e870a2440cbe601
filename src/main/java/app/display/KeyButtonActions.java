package app.display;

import android.widget.Button;

import java.util.List;

public interface KeyButtonActions {
    void onButtonTap(Button btn, int index);
    boolean matchesLabel(String label);
    /**
     * Optional hook with an empty default, so implementers that keep their own styling can leave
     * it out.
     */
    default void setButtonStyle(Button btn, int color) {}
    void setButtonPressed(Button btn, int normalColor, boolean isPressed);
    void setItems(List items, int slot);
    void applyButtonLabel(Button btn, int index, String label);
    void resetButton(Button btn);
}
