/*
 * Handles the three buttons of the custom-layout button editor, and the action code given at
 * construction picks the branch. Code 0 reads every form control on the activity and derives a
 * button type, key code, modifiers, delay, width, labels, appearance and mouse button. It then
 * builds a CustomButton and returns its JSON under result_button_json. Code 1 returns
 * result_cleared set to true, and any other code returns RESULT_CANCELED with no data. Each path
 * sets the result before calling finish.
 */
package app.display;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zendevo.keyboard.CustomLayoutButtonEditorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ButtonEditorActionListener implements View.OnClickListener {
    public final int action;
    public final CustomLayoutButtonEditorActivity activity;

    public ButtonEditorActionListener(CustomLayoutButtonEditorActivity customLayoutButtonEditorActivity, int action) {
        this.action = action;
        this.activity = customLayoutButtonEditorActivity;
    }

    @Override
    public final void onClick(View v) {
        String typeStr;
        int keyCode;
        ArrayList<Integer> modifierKeys;
        int delay;
        String appearance;
        int mouseButton;
        switch (action) {
            case 0: {
                CustomLayoutButtonEditorActivity activity = this.activity;
                // Radios are tested in a fixed order and the first checked one wins. When none is
                // checked the type is empty.
                if (activity.keyRadio.isChecked()) {
                    typeStr = "key";
                } else if (activity.comboRadio.isChecked()) {
                    typeStr = "combo";
                } else if (activity.textRadio.isChecked()) {
                    typeStr = "text";
                } else if (activity.modifierRadio.isChecked()) {
                    typeStr = "modifier";
                } else if (activity.capsLockRadio.isChecked()) {
                    typeStr = "caps_lock";
                } else if (activity.shiftFnRadio.isChecked()) {
                    typeStr = "shift_fn";
                } else if (activity.mouseRadio.isChecked()) {
                    typeStr = "mouse_click";
                } else {
                    typeStr = "empty";
                }
                
                // getOrNull gives null when keyIndex falls outside the key list (for example -1),
                // and the key code then falls back to 0.
                KeyCodeEntry selectedKey = (KeyCodeEntry) CollectionsKt.getOrNull(KeyLabels.keyList, activity.keyIndex);
                keyCode = selectedKey != null ? selectedKey.keyCode : 0;
                
                // A string switch on hashCode with an equals check in each case. Types not listed
                // here, such as key, combo and text, keep the key code taken from the list.
                switch (typeStr.hashCode()) {
                    case -1590843447:
                        if (typeStr.equals("caps_lock")) {
                            keyCode = KeyEvent.KEYCODE_CAPS_LOCK;
                            break;
                        }
                        break;
                    case -615513385:
                        if (typeStr.equals("modifier")) {
                            // modifierCode 1 gives left Ctrl and 2 gives left Alt. Any other
                            // value, including 0, gives left Shift.
                            if (activity.modifierCode == 1) {
                                keyCode = KeyEvent.KEYCODE_CTRL_LEFT;
                            } else {
                                keyCode = activity.modifierCode == 2 ? KeyEvent.KEYCODE_ALT_LEFT : KeyEvent.KEYCODE_SHIFT_LEFT;
                            }
                            break;
                        }
                        break;
                    case 1161663854:
                        if (typeStr.equals("mouse_click")) {
                            // Mouse clicks carry no key code. The clamped mouse button index below
                            // identifies the click instead.
                            keyCode = 0;
                            break;
                        }
                        break;
                }
                // Chosen modifiers are always stored in the order Shift, Ctrl, Alt, whatever order
                // the boxes were ticked in.
                modifierKeys = new ArrayList<>(10);
                if (activity.shiftBox.isChecked()) {
                    modifierKeys.add(KeyEvent.KEYCODE_SHIFT_LEFT);
                }
                if (activity.ctrlBox.isChecked()) {
                    modifierKeys.add(KeyEvent.KEYCODE_CTRL_LEFT);
                }
                if (activity.altBox.isChecked()) {
                    modifierKeys.add(KeyEvent.KEYCODE_ALT_LEFT);
                }
                // An empty selection becomes the shared empty list
                List<Integer> finalModifiers = modifierKeys.size() > 0 ? modifierKeys : Collections.<Integer>emptyList();
                String textVal = activity.textEdit.getText().toString();
                Integer delayInput = StringsKt.toIntOrNull(activity.delayEdit.getText().toString());
                // Text that is not an integer, including an empty field, gives the default of 50.
                // Negative values clamp to 0, so "-20" becomes 0 and "120" stays 120.
                delay = delayInput != null ? Math.max(0, delayInput - 0) : 50;
                // Clamped to 1..maxWidth. coerceIn throws when maxWidth is below 1, so the
                // activity must hold at least 1 here.
                int width = RangesKt.coerceIn(activity.width, 1, activity.maxWidth);
                String label2 = StringsKt.trim((CharSequence) activity.labelEdit.getText().toString()).toString();
                String shiftText = StringsKt.trim((CharSequence) activity.shiftLabelEdit.getText().toString()).toString();
                List styles = CustomButton.MODIFIER_TYPES;
                int styleIndex = activity.appearanceIndex;
                // An appearanceIndex outside MODIFIER_TYPES, such as -1, means no style was
                // picked, and the per-type default below applies.
                boolean hasStyle = styleIndex >= 0 && styleIndex < styles.size();
                switch (typeStr.hashCode()) {
                    // Caps lock always gets special and modifier always gets modifier, ignoring
                    // the picked style. shift_fn defaults to action, and every other type defaults
                    // to normal.
                    case -1590843447:
                        if (typeStr.equals("caps_lock")) {
                            appearance = "special";
                            break;
                        }
                        appearance = hasStyle ? (String) styles.get(styleIndex) : "normal";
                        break;
                    case -615513385:
                        if (typeStr.equals("modifier")) {
                            appearance = "modifier";
                            break;
                        }
                        appearance = hasStyle ? (String) styles.get(styleIndex) : "normal";
                        break;
                    case -525361755:
                        if (typeStr.equals("shift_fn")) {
                            appearance = hasStyle ? (String) styles.get(styleIndex) : "action";
                            break;
                        }
                        appearance = hasStyle ? (String) styles.get(styleIndex) : "normal";
                        break;
                    default:
                        appearance = hasStyle ? (String) styles.get(styleIndex) : "normal";
                        break;
                }
                // True only for key buttons whose repeat box is ticked. Every other type passes
                // false even when the box is ticked.
                boolean singleShot = (typeStr.equals("key") && activity.repeatBox.isChecked());
                // Clamped to the valid option indices. coerceIn throws if mouseOptions is empty,
                // because the range 0..-1 is empty.
                mouseButton = RangesKt.coerceIn(activity.buttonIndex, 0, activity.mouseOptions.size() - 1);
                CustomButton newButton = new CustomButton(activity.row, activity.col, width, width, typeStr, keyCode, finalModifiers, textVal, delay, label2, shiftText, appearance, singleShot, mouseButton);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_button_json", newButton.toJson().toString());
                // The result must be set before finish, or the launching screen would receive a
                // cancelled result.
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
                break;
            }
            case 1: {
                CustomLayoutButtonEditorActivity activity = this.activity;
                Intent resultIntent = new Intent();
                // A flag-only result without button JSON, which lets the caller tell clearing
                // apart from saving.
                resultIntent.putExtra("result_cleared", true);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
                break;
            }
            default:
                // Any code other than 0 or 1 backs out without data, so the caller's layout stays
                // as it was.
                this.activity.setResult(Activity.RESULT_CANCELED);
                this.activity.finish();
                break;
        }
    }
}
