/*
 * Routes clicks from overlay keyboard buttons to static handlers on OverlayKeyboardService,
 * choosing the handler by the action code fixed at construction. Codes 0 to 7 each have their own
 * handler, and every handler receives the service and the clicked view.
 */
package app.display;

import android.view.View;

import com.zendevo.keyboard.OverlayKeyboardService;

public final class OverlayClickListener implements View.OnClickListener {
    public final int action;
    public final OverlayKeyboardService service;

    public OverlayClickListener(OverlayKeyboardService overlayKeyboardService, int i) {
        this.action = i;
        this.service = overlayKeyboardService;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                OverlayKeyboardService.launchSettingsFromButton(service, view);
                return;
            case 1:
                OverlayKeyboardService.toggleMdModeFromButton(service, view);
                return;
            case 2:
                OverlayKeyboardService.stopOverlayFromButton(service, view);
                return;
            case 3:
                OverlayKeyboardService.hideViewOnClick(service, view);
                return;
            case 4:
                OverlayKeyboardService.expandOnClick(service, view);
                return;
            case 5:
                OverlayKeyboardService.togglePrimaryDisplayFromButton(service, view);
                return;
            case 6:
                OverlayKeyboardService.capsLockOnClick(service, view);
                return;
            case 7:
                OverlayKeyboardService.swapFocusOnClick(service, view);
                return;
            // Every code outside 0 to 7, negatives included, falls through to the scroll lock
            // handler.
            default:
                OverlayKeyboardService.scrollLockFromButton(service, view);
                return;
        }
    }
}
