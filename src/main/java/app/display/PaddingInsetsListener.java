/*
 * Keeps a view's padding equal to a fixed base padding plus the current system bar and display
 * cutout insets. The base is stored once, so each inset pass recomputes from it rather than adding
 * to the padding already set.
 */
package app.display;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Adds the system bar and display cutout insets to a view's base padding.
 */
public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    public PaddingInsetsListener(int i, int i2, int i3, int i4) {
        this.paddingLeft = i;
        this.paddingTop = i2;
        this.paddingRight = i3;
        this.paddingBottom = i4;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Combining both types covers a cutout on a side that has no system bar.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

        // For example, a base left padding of 16 with a 24 left inset gives a left padding of 40.
        view.setPadding(
            systemBars.left + paddingLeft,
            systemBars.top + paddingTop,
            systemBars.right + paddingRight,
            systemBars.bottom + paddingBottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
