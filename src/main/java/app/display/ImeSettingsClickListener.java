/*
 * Serves two buttons by kind. Kind 0 opens the system input method settings screen through its
 * action string, and any other kind asks InputMethodManager to show the input method picker.
 */
package app.display;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zendevo.keyboard.ImeSettingsActivity;

public final class ImeSettingsClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int kind;
    public final ImeSettingsActivity activity;

    public ImeSettingsClickListener(ImeSettingsActivity imeSettingsActivity, int i) {
        this.kind = i;
        this.activity = imeSettingsActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ImeSettingsActivity activity = this.activity;
        switch (i) {
            case 0:
                ImeSettingsActivity imeSettingsActivity = activity;
                // A launch that throws, for example when no activity answers the action, is
                // printed and ignored, so the click then does nothing visible.
                try {
                    Intent settingsIntent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    imeSettingsActivity.startActivity(settingsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                ImeSettingsActivity imeSettingsActivity2 = activity;
                // The string input_method is the value of Context.INPUT_METHOD_SERVICE, and the
                // Object result is cast to InputMethodManager on the next line.
                Object imm = imeSettingsActivity2.getSystemService("input_method");
                ((InputMethodManager) imm).showInputMethodPicker();
                break;
        }
    }
}
