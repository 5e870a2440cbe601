/*
 * Handles the results of two activities the theme editor launches. Mode 0 takes the index picked
 * in the import list, finds that theme, and copies its colours and name into the editor. Any other
 * mode takes a picked colour for the role named by pendingRoleKey and writes it into the colour
 * map. Both modes refresh the role list after a change, and the colour mode clears pendingRoleKey
 * on every result.
 */
package app.display;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.zendevo.keyboard.CustomThemeEditorActivity;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ThemeImportResultHandler implements ActivityResultCallback<Object> {
    public final CustomThemeEditorActivity activity;
    public final int mode;

    public ThemeImportResultHandler(CustomThemeEditorActivity editorActivity, int mode) {
        this.mode = mode;
        this.activity = editorActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int index;
        switch (this.mode) {
            case 0: {
                ActivityResult result = (ActivityResult) obj;
                // Any result other than RESULT_OK leaves the editor unchanged.
                if (result.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                Intent data = result.getData();
                if (data != null) {
                    // -1 means nothing was picked; a missing extra and a missing data intent both
                    // give -1, and handling stops below.
                    index = data.getIntExtra("result_selected", -1);
                } else {
                    index = -1;
                }
                if (index < 0) {
                    return;
                }
                // The built-in themes (cached by LayoutRepository) and then the custom ones, the
                // list the import picker shows.
                List themes = LayoutRepository.loadThemes(this.activity);
                // getOrNull returns null for an index past the end, e.g. index 5 with 5 themes, so
                // that case imports nothing.
                Theme theme = (Theme) CollectionsKt.getOrNull(themes, index);
                if (theme != null) {
                    String displayName = theme.displayName;
                    this.activity.applyThemeColors(theme);
                    TextView textView = this.activity.nameInput;
                    textView.setText(displayName);
                    EditText editText = this.activity.nameInput;
                    EditText editText2 = this.activity.nameInput;
                    CharSequence currentText = editText2.getText();
                    // Moves the cursor to the end of the imported name; null text puts it at
                    // position 0.
                    editText.setSelection(currentText != null ? currentText.length() : 0);
                    // Runs after applyThemeColors so the rebuilt list shows the imported colours.
                    this.activity.populateRoleList();
                    Toast.makeText(this.activity, "Imported '" + displayName + "'.", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            }
            default: {
                ActivityResult activityResult = (ActivityResult) obj;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    String str = this.activity.pendingRoleKey;
                    if (str != null) {
                        Intent data2 = activityResult.getData();
                        LinkedHashMap map = this.activity.colors;
                        if (data2 != null) {
                            Integer num = (Integer) map.get(str);
                            // If result_color is absent, the role's current colour is kept, or -1
                            // is stored when the role has none yet.
                            map.put(str, data2.getIntExtra("result_color", num != null ? num.intValue() : -1));
                        } else {
                            Integer num2 = (Integer) map.get(str);
                            // With no data intent, the current colour (or -1) is written back,
                            // which adds the role to the map if it was missing.
                            map.put(str, num2 != null ? num2.intValue() : -1);
                        }
                        this.activity.populateRoleList();
                    }
                }
                // Cleared on every result, including a cancel, so a later result cannot write to
                // an earlier role.
                this.activity.pendingRoleKey = null;
                return;
            }
        }
    }
}
