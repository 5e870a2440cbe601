/*
 * Applies window insets to the IME views. The bottom inset is the larger of the system bar bottom
 * inset and the service's navigation bar height; it becomes the root view's bottom padding and is
 * added to the base height of the keyboard view. The service's keyboardOverlayHeight is kept equal
 * to the new keyboard height.
 */
package app.display;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.zendevo.keyboard.OverlayKeyboardImeService;

/**
 * Pads the IME root view for the system bars and grows the keyboard view by the bottom inset.
 */
public final class ImeInsetsListener implements OnApplyWindowInsetsListener {
    public final OverlayKeyboardImeService service;
    public final View rootView;
    public final int baseHeight;
    public final View keyboardView;

    public ImeInsetsListener(OverlayKeyboardImeService service, View view, int i, View view2) {
        this.service = service;
        this.rootView = view;
        this.baseHeight = i;
        this.keyboardView = view2;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        // Taking the maximum keeps room for the navigation bar even when the reported inset is
        // smaller, for example 0.
        int bottomInset = Math.max(systemBars.bottom, service.getNavigationBarHeight());

        // Top padding is always 0, so any top system bar inset is ignored here.
        rootView.setPadding(systemBars.left, 0, systemBars.right, bottomInset);

        int totalHeight = baseHeight + bottomInset;
        ViewGroup.LayoutParams lp = keyboardView.getLayoutParams();
        // The view is resized only when the height changes: base 300 with inset 48 sets 348 once,
        // and a later pass with the same inset does nothing. Without layout params, neither the
        // view nor keyboardOverlayHeight changes.
        if (lp != null && lp.height != totalHeight) {
            lp.height = totalHeight;
            keyboardView.setLayoutParams(lp);
            service.keyboardOverlayHeight = totalHeight;
        }
        // The insets are returned unconsumed.
        return insets;
    }
}
