/*
 * Turns a color picker button press into the activity's result. Action 0 puts the activity's ARGB
 * value in an intent under "result_color", sets RESULT_OK and finishes. Every other action value
 * finishes with RESULT_CANCELED and no data.
 */
package app.display;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zendevo.keyboard.ColorPickerActivity;

/**
 * Confirm (0) and cancel buttons of the color picker.
 */
public final class ColorPickerClickListener implements View.OnClickListener {
    public final int action;
    public final ColorPickerActivity activity;

    public ColorPickerClickListener(ColorPickerActivity colorPickerActivity, int action) {
        this.action = action;
        this.activity = colorPickerActivity;
    }

    @Override
    public final void onClick(View view) {
        ColorPickerActivity colorPickerActivity = this.activity;

        // Only 0 confirms; any other value takes the cancel path, not just one cancel code.
        switch (this.action) {
            case 0:
                Intent intent = new Intent();
                intent.putExtra("result_color", colorPickerActivity.getArgb());
                // The result is set before finish() so it is attached when the activity closes and
                // returns to its caller.
                colorPickerActivity.setResult(Activity.RESULT_OK, intent);
                colorPickerActivity.finish();
                return;
            default:
                colorPickerActivity.setResult(Activity.RESULT_CANCELED);
                colorPickerActivity.finish();
                return;
        }
    }
}
