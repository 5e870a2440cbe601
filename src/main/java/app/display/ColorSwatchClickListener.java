/*
 * Opens the theme editor's colour picker for one colour key. It starts the picker at the colour
 * already stored in the editor's colour map, or at the default passed in if that key has no entry
 * yet. Both action values take the same path.
 */
package app.display;

import android.view.View;

import com.zendevo.keyboard.CustomThemeEditorActivity;

import java.util.LinkedHashMap;

public final class ColorSwatchClickListener implements View.OnClickListener {
    public final CustomThemeEditorActivity editor;
    public final String key;
    public final int action;
    public final int defaultValue;

    public ColorSwatchClickListener(CustomThemeEditorActivity customThemeEditorActivity, String key, int defaultValue, int action) {
        this.action = action;
        this.editor = customThemeEditorActivity;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                LinkedHashMap map = this.editor.colors;
                String str = this.key;
                Integer num = (Integer) map.get(str);
                // The map returns null for a key never set, and unboxing that would throw, so
                // defaultValue is used instead.
                this.editor.openColorPicker(str, num != null ? num.intValue() : this.defaultValue);
                return;
            }
            default: {
                LinkedHashMap map2 = this.editor.colors;
                String str2 = this.key;
                Integer num2 = (Integer) map2.get(str2);
                this.editor.openColorPicker(str2, num2 != null ? num2.intValue() : this.defaultValue);
                return;
            }
        }
    }
}
