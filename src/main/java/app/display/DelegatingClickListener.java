/*
 * Click listener whose mode picks where the click goes. Mode 0 calls
 * OverlayKeyboardService.showViewOnClick with the service target, the argument as a View and the
 * clicked view; any other mode hands the Snackbar target, the argument as a click listener and the
 * clicked view to Snackbar.a.
 */
package app.display;

import android.view.View;

import com.zendevo.keyboard.OverlayKeyboardService;
import com.google.android.material.snackbar.Snackbar;

public final class DelegatingClickListener implements View.OnClickListener {

    public final Object target;
    public final Object argument;
    public final int mode;

    /**
     * Mode comes first here, while DeferredViewAction takes its mode last.
     */
    public DelegatingClickListener(int mode, Object target, Object listener) {
        this.mode = mode;
        this.target = target;
        argument = listener;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                OverlayKeyboardService.showViewOnClick((OverlayKeyboardService) target, (View) argument, view);
                return;
            default:
                Snackbar.a((Snackbar) target, (View.OnClickListener) argument, view);
                return;
        }
    }
}
