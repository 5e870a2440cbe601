/*
 * Caps a window's height after layout: a decor view taller than maxHeight sets the window's layout
 * height to maxHeight, and a shorter one is left alone.
 */
package app.display;

import android.view.Window;
import android.view.WindowManager;

/**
 * Posted by DisplayLayoutHelper.placeOnDisplay once the window has been laid out at wrap-content
 * height: a window taller than the height left in its display section is cut down to that height.
 */
public final class WindowHeightCapRunnable implements Runnable {
    private final Window window;
    private final int maxHeight;

    public WindowHeightCapRunnable(Window window, int maxHeight) {
        this.window = window;
        this.maxHeight = maxHeight;
    }

    @Override
    public final void run() {
        // Example: a 900 px decor with maxHeight 600 becomes 600 px; a height of 0, before layout,
        // never triggers the cap.
        if (window.getDecorView().getHeight() > maxHeight) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.height = maxHeight;
            window.setAttributes(attrs);
        }
    }
}
