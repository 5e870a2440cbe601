package androidx.constraintlayout.helper.widget;

import android.content.Context;
import android.content.Intent;

import com.zendevo.keyboard.OverlayKeyboardService;

/**
 * The app's own runnable (not part of ConstraintLayout): the second half of the overlay restart
 * after a layout save (LayoutEditorClickListener kind 2). The save stops a running overlay and posts
 * this to start it again, so the service comes back with the saved layout.
 */
public final class a_2 implements Runnable {
    private final Context context;

    /** kind is the number the caller gives this runnable (2: restart after a layout save). */
    public a_2(int kind, Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        context.startForegroundService(new Intent(context, OverlayKeyboardService.class));
    }
}
