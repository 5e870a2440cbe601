/*
 * One Runnable type for many deferred operations on an OverlayKeyboardService. The actionId fixed
 * at construction selects which static helper of the service run calls, passing the service to it.
 * Ids 0 to 12 each map to their own helper, and every other id falls through to
 * recreateOverlayOnDisplayChange.
 */
package app.display;

import com.zendevo.keyboard.OverlayKeyboardService;

public final class OverlayActionTask implements Runnable {

    public final OverlayKeyboardService service;
    public final int actionId;

    public OverlayActionTask(OverlayKeyboardService overlayKeyboardService, int i) {
        this.actionId = i;
        this.service = overlayKeyboardService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        OverlayKeyboardService overlayKeyboardService = this.service;
        // Ids are positional, so renumbering a case changes what every poster of that id triggers.
        // An out-of-range id such as 13 or -1 does not fail; it runs the display-change
        // recreation.
        switch (this.actionId) {
            case 0:
                OverlayKeyboardService.refreshDimensionsThenNotify(overlayKeyboardService);
                return;
            case 1:
                OverlayKeyboardService.refreshDimensionsForMouse(overlayKeyboardService);
                return;
            case 2:
                OverlayKeyboardService.redrawOverlayDeferred(overlayKeyboardService);
                return;
            case 3:
                OverlayKeyboardService.recreateOverlayOnDisplayDeferred(overlayKeyboardService);
                return;
            case 4:
                OverlayKeyboardService.verifyDimensionsFirst(overlayKeyboardService);
                return;
            case 5:
                OverlayKeyboardService.verifyDimensionsRecheck(overlayKeyboardService);
                return;
            case 6:
                OverlayKeyboardService.verifyDimensionsDeferred(overlayKeyboardService);
                return;
            case 7:
                OverlayKeyboardService.verifyDimensionsLate(overlayKeyboardService);
                return;
            case 8:
                OverlayKeyboardService.minimizeWindowDeferred(overlayKeyboardService);
                return;
            case 9:
                OverlayKeyboardService.requestHelperFocus(overlayKeyboardService);
                return;
            case 10:
                OverlayKeyboardService.dismissFocusHelper(overlayKeyboardService);
                return;
            case 11:
                OverlayKeyboardService.minimizeWindowFromTab(overlayKeyboardService);
                return;
            case 12:
                OverlayKeyboardService.expandWindowDeferred(overlayKeyboardService);
                return;
            default:
                OverlayKeyboardService.recreateOverlayOnDisplayChange(overlayKeyboardService);
                return;
        }
    }
}
