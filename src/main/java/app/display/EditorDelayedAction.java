/*
 * Runnable that the theme editor posts to do work later: action 0 opens the import picker, and any
 * other value starts the overlay service in the foreground. ThemeEditorClickListener posts it with
 * action 1, 200 ms after stopping a running service, so the service comes back up with the saved
 * theme.
 */
package app.display;

import android.content.Intent;

import com.zendevo.keyboard.CustomThemeEditorActivity;
import com.zendevo.keyboard.OverlayKeyboardService;

public final class EditorDelayedAction implements Runnable {
    public final CustomThemeEditorActivity editor;
    public final int action;

    public EditorDelayedAction(CustomThemeEditorActivity customThemeEditorActivity, int action) {
        this.action = action;
        this.editor = customThemeEditorActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.editor.openImportPicker();
                return;
            default:
                this.editor.startForegroundService(new Intent(this.editor, OverlayKeyboardService.class));
                return;
        }
    }
}
