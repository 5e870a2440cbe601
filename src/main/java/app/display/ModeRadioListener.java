/*
 * Re-evaluates which editor controls are visible whenever the checked radio changes. The group and
 * id are ignored, so one instance can serve every radio group.
 */
package app.display;

import android.widget.RadioGroup;

import com.zendevo.keyboard.CustomLayoutButtonEditorActivity;

public final class ModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final CustomLayoutButtonEditorActivity activity;

    public ModeRadioListener(CustomLayoutButtonEditorActivity customLayoutButtonEditorActivity) {
        this.activity = customLayoutButtonEditorActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.activity.refreshVisibility();
    }
}
