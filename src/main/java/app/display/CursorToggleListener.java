/*
 * Shows or hides the floating cursor overlay from a button, then restyles that button to match the
 * new state. Action 0 also clamps the stored cursor and moves the overlay to it when showing.
 * Other codes only toggle, and they use a different button theme.
 */
package app.display;

import android.view.View;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardService;

public final class CursorToggleListener implements View.OnClickListener {
    public final int action;
    public final OverlayKeyboardService service;
    public final Button button;

    public CursorToggleListener(OverlayKeyboardService overlayKeyboardService, Button button, int i) {
        this.action = i;
        this.service = overlayKeyboardService;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        KeyboardHost service = this.service;
        switch (action) {
            case 0:
                service.vibrateKey();
                if (service.isCursorOverlayShown()) {
                    service.hideCursorOverlay();
                } else {
                    service.showCursorOverlay();
                    // The cursor is clamped before it is read, so the overlay is placed at the
                    // corrected cursorX and cursorY.
                    LayoutRepository.clampCursor(service);
                    service.updateCursorOverlayPosition(LayoutRepository.cursorX, LayoutRepository.cursorY);
                }
                // The style reads the visibility after the toggle, so it reflects the state now on
                // screen.
                LayoutRepository.applyCursorButtonStyle(button, service.isCursorOverlayShown());
                break;
            default:
                service.vibrateKey();
                if (service.isCursorOverlayShown()) {
                    service.hideCursorOverlay();
                } else {
                    service.showCursorOverlay();
                }
                KeyboardGeometry.applyButtonTheme(button, service.isCursorOverlayShown());
                break;
        }
    }
}
