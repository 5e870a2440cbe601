/*
 * Button handler for the custom theme editor. Action 0 opens the import picker. Action 1 saves: it
 * builds a CustomTheme from the editor's theme id, the trimmed name and the colour map, stores it,
 * and clears the theme cache. It then restarts a running overlay service and closes the editor.
 * Any other value closes the editor without saving.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zendevo.keyboard.CustomThemeEditorActivity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Buttons for the theme editor: import, save, and cancel.
 */
public final class ThemeEditorClickListener implements View.OnClickListener {
    public final CustomThemeEditorActivity editor;
    public final int action;

    public ThemeEditorClickListener(CustomThemeEditorActivity customThemeEditorActivity, int action) {
        this.action = action;
        this.editor = customThemeEditorActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.editor.openImportPicker();
                return;
            case 1:
                EditText editText = this.editor.nameInput;
                // Whitespace-only names count as blank, e.g. '  ' is saved as 'Custom Theme' and '
                // Night ' as 'Night'.
                CharSequence charSequence = StringsKt.trim((CharSequence) editText.getText().toString());
                if (StringsKt.isBlank(charSequence)) {
                    charSequence = "Custom Theme";
                }
                Map map = this.editor.colors;
                // The colours are copied so later edits to the editor's map cannot reach the saved
                // theme. With no colours, the empty map is used in place of a copy.
                int size = map.size();
                Map map2 = Collections.emptyMap();
                if (size != 0) {
                    if (size != 1) {
                        // A LinkedHashMap copy keeps the roles in the order they were inserted.
                        map2 = new LinkedHashMap(map);
                    } else {
                        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
                        map2 = Collections.singletonMap(entry.getKey(), entry.getValue());
                    }
                }
                CustomTheme customTheme = new CustomTheme(this.editor.themeId, charSequence.toString(), map2);
                ThemeStorage.saveTheme(this.editor, customTheme);
                // Cleared after saving so that a later theme load does not return colours cached
                // before this save.
                ThemeManager.clearCache();
                if (ServiceHolder.isServiceRunning()) {
                    // The running service is stopped, and EditorDelayedAction 1 restarts it 200 ms
                    // later so the overlay picks up the saved theme. The post goes to a
                    // main-looper handler, so it still runs after finish().
                    ServiceHolder.stopOverlayService();
                    Looper mainLooper = this.editor.getMainLooper();
                    new Handler(mainLooper).postDelayed(new EditorDelayedAction(this.editor, 1), 200L);
                }
                this.editor.finish();
                return;
            default:
                this.editor.finish();
                return;
        }
    }
}
