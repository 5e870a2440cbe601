package androidx.core.content.res;

import android.view.Window;
import android.view.WindowManager;

/**
 * The app's own runnable (not part of AndroidX Core), posted by DisplayLayoutHelper.placeOnDisplay
 * (kind 1) once the window has been laid out at wrap-content height: a window taller than the
 * height left in its display section is cut down to that height.
 */
public final class a_2 implements Runnable {
    private final Window window;
    private final int maxHeight;

    /** kind is the number the caller gives this runnable (1: cap the window height). */
    public a_2(Window window, int maxHeight, int kind) {
        this.window = window;
        this.maxHeight = maxHeight;
    }

    @Override
    public final void run() {
        if (window.getDecorView().getHeight() > maxHeight) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.height = maxHeight;
            window.setAttributes(attrs);
        }
    }
}
