// Stand-in for the one member of Material Components' internal ViewUtils that the app calls
// (DeferredViewAction, mode 1): the deferred step of requestFocusAndShowKeyboard, which shows the
// soft keyboard for a view. The published library does not expose it under this name.
package com.google.android.material.internal;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

public final class ViewUtils {
    /** Shows the soft keyboard for view, through the window's insets controller when asked to. */
    public static void a(View view, boolean useWindowInsetsController) {
        if (useWindowInsetsController && Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = view.getWindowInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.ime());
                return;
            }
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
