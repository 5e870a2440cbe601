/*
 * Turns one view click into one of five actions picked by kind, and each action casts the shared
 * target to the type it needs. Kind 0 flips a check box, 1 runs a no-argument function, and 2 and
 * 3 cancel and finish an activity. Any other value passes the picker and the clicked view to
 * MaterialDatePicker.a.
 */
package app.display;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.zendevo.keyboard.ListPickerActivity;
import com.zendevo.keyboard.NewBlankLayoutActivity;
import com.google.android.material.datepicker.MaterialDatePicker;
import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int kind;
    /**
     * Its runtime type must match kind. A mismatch is not caught at construction and throws
     * ClassCastException on the first click.
     */
    public final Object target;

    public ActionClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object o = this.target;
        switch (i) {
            case 0:
                CheckBox checkBox = (CheckBox) o;
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case 1:
                Function0 launchEditor = (Function0) o;
                launchEditor.invoke();
                break;
            case 2:
                ListPickerActivity activity = (ListPickerActivity) o;
                // The activity closes without result data.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 3:
                NewBlankLayoutActivity blankLayoutActivity = (NewBlankLayoutActivity) o;
                blankLayoutActivity.setResult(Activity.RESULT_CANCELED);
                blankLayoutActivity.finish();
                break;
            // Every kind outside 0 to 3, negatives included, reaches here, so the target must then
            // be a MaterialDatePicker.
            default:
                MaterialDatePicker datePicker = (MaterialDatePicker) o;
                MaterialDatePicker.a(datePicker, view);
                break;
        }
    }
}
