/*
 * Contract the keyboard uses to read display geometry, split, hinge and sensitivity settings,
 * touch state and pad slots, and to inject multi-pointer touches and trigger key vibration. The
 * cursor overlay methods have no-op defaults, so hosts without a cursor overlay need not implement
 * them.
 */
package app.display;

import java.util.HashMap;

/**
 * Display geometry and input injection hooks used by the keyboard.
 */
public interface KeyboardHost {
    int actionWithIndex(int action, int pointerIndex);
    boolean getSplitHorizontally();
    boolean getUsePrimaryDisplay();
    int getHingeWidth();
    int getTargetScreenWidth();
    int getTargetScreenHeight();
    int getMergedDisplayWidth();
    int getMergedDisplayHeight();
    float getSensitivityMultiplier();
    HashMap<Integer, Integer> getPadIdToSlot();
    float[] getTouchX2();
    float[] getTouchY2();
    boolean isSingleMergedDisplay();
    boolean isTrueSingleScreen();
    int getKeyboardOverlayHeight();
    void injectTouchEventMulti(int action, int pointerIndex, int pointerCount);
    void vibrateKey();

    /**
     * With the default, callers are told that no cursor overlay is shown.
     */
    default boolean isCursorOverlayShown() { return false; }
    default void showCursorOverlay() {}
    default void updateCursorOverlayPosition(float x, float y) {}
    default void hideCursorOverlay() {}
    int getScreenWidth();
    int getScreenHeight();
}
