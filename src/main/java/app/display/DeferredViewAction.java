/*
 * Runnable that defers one of two calls chosen by mode. Mode 0 passes the target, cast to
 * OverlayKeyboardService, with flag to completeOverlayRecreate; any other mode passes the target
 * as a View with flag to ViewUtils.a.
 */
package app.display;

import android.view.View;

import com.zendevo.keyboard.OverlayKeyboardService;
import com.google.android.material.internal.ViewUtils;

public final class DeferredViewAction implements Runnable {

    public final Object target;
    public final boolean flag;
    public final int mode;

    public DeferredViewAction(Object target, boolean param, int mode) {
        this.mode = mode;
        this.target = target;
        flag = param;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The target's runtime type must match the mode, or the cast throws ClassCastException
        // when the task runs.
        switch (mode) {
            case 0:
                OverlayKeyboardService.completeOverlayRecreate((OverlayKeyboardService) target, flag);
                return;
            default:
                ViewUtils.a((View) target, flag);
                return;
        }
    }
}
