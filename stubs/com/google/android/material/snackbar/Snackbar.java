// Stand-in for the one member of Material Components' Snackbar that the app calls
// (DelegatingClickListener, mode 1): the click relay behind Snackbar.setAction. The published
// library does not expose it under this name, and nothing in the app constructs a Snackbar.
package com.google.android.material.snackbar;

import android.view.View;

public final class Snackbar {
    /** Relays a click on the snackbar's action view to the listener given to setAction. */
    public static void a(Snackbar snackbar, View.OnClickListener listener, View view) {
        // Forwards the click only, while the library also dismisses the snackbar afterwards.
        listener.onClick(view);
    }
}
