// Stand-in for the one member of Material Components' MaterialDatePicker that the app calls
// (ActionClickListener, default kind): the click handler of the picker's dialog buttons, which
// closes the picker. The published library does not expose it under this name, and nothing in the
// app constructs a date picker.
package com.google.android.material.datepicker;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public class MaterialDatePicker extends DialogFragment {
    /** A click on one of the picker's buttons dismisses the picker. */
    public static void a(MaterialDatePicker picker, View view) {
        // Skips the library's button listeners, which the library notifies before dismissing.
        picker.dismiss();
    }
}
