/*
 * Click handler for one row of a picker screen. It puts the row's index under 'result_selected' in
 * a result intent, returns it with RESULT_OK and closes the picker. The launching screen then
 * reads that index, as ThemeImportResultHandler does. Both mode values do the same thing.
 */
package app.display;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zendevo.keyboard.ListPickerActivity;

/**
 * Shared click handler that returns the selected item index from a picker screen.
 */
public final class PickerResultClickListener implements View.OnClickListener {
    public final ListPickerActivity activity;
    public final int slot;
    public final int mode;

    public PickerResultClickListener(ListPickerActivity listPickerActivity, int i, int i2) {
        this.mode = i2;
        this.activity = listPickerActivity;
        this.slot = i;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Intent intent = new Intent();
                intent.putExtra("result_selected", this.slot);
                // setResult comes before finish() so the result is delivered as the activity
                // closes.
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
                return;
            default:
                Intent intent2 = new Intent();
                intent2.putExtra("result_selected", this.slot);
                this.activity.setResult(Activity.RESULT_OK, intent2);
                this.activity.finish();
                return;
        }
    }
}
