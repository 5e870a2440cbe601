package app.display;

import java.util.HashMap;

/**
 * Display geometry and input injection hooks used by the keyboard.
 */
public interface KeyboardHost {
    int actionWithIndex(int index, int action);
    boolean getSplitHorizontally();
    boolean getUsePrimaryDisplay();
    int getHingeWidth();
    int getTargetScreenWidth();
    int getTargetScreenHeight();
    int getMergedDisplayWidth();
    int getMergedDisplayHeight();
    float getSensitivityMultiplier();
    HashMap getPadIdToSlot();
    float[] getTouchX2();
    float[] getTouchY2();
    boolean isSingleMergedDisplay();
    boolean isTrueSingleScreen();
    int getKeyboardOverlayHeight();
    void injectTouchEventMulti(int action, int x, int y);
    void vibrateKey();

    /**
     * The cursor overlay hooks default to "not shown" and no-ops, so a host without a cursor
     * overlay need not override them.
     */
    default boolean isCursorOverlayShown() { return false; }
    default void showCursorOverlay() {}
    default void updateCursorOverlayPosition(float f, float f2) {}
    default void hideCursorOverlay() {}
    int getScreenWidth();
    int getScreenHeight();
}
