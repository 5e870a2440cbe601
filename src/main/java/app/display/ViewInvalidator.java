/*
 * Runnable that invalidates an OverlayMaskView so it redraws; every mode does the same, and
 * OverlayMaskView posts mode 3 to retry drawing until the target screen size is known.
 */
package app.display;

public final class ViewInvalidator implements Runnable {

    public final OverlayMaskView view;
    public final int mode;

    public ViewInvalidator(OverlayMaskView overlayMaskView, int mode) {
        this.mode = mode;
        view = overlayMaskView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                view.invalidate();
                return;
            case 1:
                view.invalidate();
                return;
            case 2:
                view.invalidate();
                return;
            default:
                view.invalidate();
                return;
        }
    }
}
