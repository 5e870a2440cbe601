/*
 * Runs one action for a theme row, chosen by the action code given at construction. Apply saves
 * the theme for the current mode, refreshes the settings screen and restarts a running overlay.
 * Edit opens the theme editor with the theme id, and delete asks for confirmation first. Export
 * and import store the theme id on the activity before they launch a document picker. If the
 * launch throws, they clear the id again.
 */
package app.display;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zendevo.keyboard.CustomThemeEditorActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

/**
 * Click actions for a custom theme row: apply (0), edit (1), delete (2), export (3) and import (other).
 */
public final class ThemeItemClickListener implements View.OnClickListener {

    public final SettingsActivity activity;
    public final CustomTheme theme;
    public final int action;

    public ThemeItemClickListener(SettingsActivity baseSettingsActivity, CustomTheme customTheme, int action) {
        this.action = action;
        this.activity = baseSettingsActivity;
        this.theme = customTheme;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        CustomTheme theme = this.theme;
        SettingsActivity activity = this.activity;
        switch (action) {
            case 0: {
                ThemeManager.saveTheme(activity, activity.getCurrentMode(), theme.id);
                activity.applyThemeColors();
                activity.buildCustomThemes();
                activity.setupThemePicker();
                // A running overlay is restarted so it picks up the new theme
                if (activity.getCurrentMode() == OverlayMode.OVERLAY && ServiceHolder.isServiceRunning()) {
                    ServiceHolder.stopOverlayService();
                    // The restart is posted 200 ms after the stop call rather than run at once.
                    new Handler(activity.getMainLooper()).postDelayed(new ServiceStarter(activity, 5), 200L);
                    return;
                }
                return;
            }

            case 1: {
                String str = theme.id;
                Intent intent = new Intent(activity, CustomThemeEditorActivity.class);
                // A null id leaves out the "theme_id" extra, so the editor receives no id.
                if (str != null) {
                    intent.putExtra("theme_id", str);
                }
                activity.startActivity(intent);
                return;
            }

            case 2: {
                // Only the positive button deletes. Cancel has a null listener, which just
                // dismisses the dialog.
                AlertDialog create = new AlertDialog.Builder(activity).setTitle("Delete '" + theme.displayName + "'?").setMessage("This custom theme will be removed.").setPositiveButton("Delete", new DeleteClickListener(activity, theme, 0)).setNegativeButton("Cancel", null).create();
                create.show();
                DisplayLayoutHelper.placeDialog(create, activity);
                return;
            }

            case 3: {
                // The id is set before the launch and cleared if the launch throws, so it stays
                // set only when a picker opened.
                activity.pendingExportThemeId = theme.id;
                // Every character other than ASCII letters, digits, underscore, hyphen and space
                // becomes "_", and then the ends are trimmed. For example, "My/Theme!" gives
                // "My_Theme_", and the file name "theme_My_Theme_.xml".
                Pattern compile = Pattern.compile("[^A-Za-z0-9_\\- ]");
                Matcher matcher = compile.matcher(theme.displayName);
                String cleanName = StringsKt.trim(matcher.replaceAll("_")).toString();

                // When the name is blank, the name falls back to "theme", which gives the file name
                // "theme_theme.xml".
                if (StringsKt.isBlank(cleanName)) {
                    cleanName = "theme";
                }
                // This is the create-document action of the storage access framework. The title
                // extra is only a suggested file name.
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/xml");
                intent.putExtra("android.intent.extra.TITLE", "theme_" + cleanName + ".xml");
                try {
                    activity.themeExportLauncher.launch(intent);
                } catch (Exception e) {
                    activity.pendingExportThemeId = null;
                    Toast.makeText(activity, "No app available to save files.", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default: {
                // Import keeps its id in pendingImportThemeId, not in the export field.
                activity.pendingImportThemeId = theme.id;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("*/*");

                String[] mimeTypes = {"application/xml", "text/xml", "text/plain", "*/*"};
                intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
                try {
                    activity.themeImportLauncher.launch(intent);
                } catch (Exception e) {
                    // The failure handling matches export: the pending import id is cleared and a
                    // toast is shown.
                    activity.pendingImportThemeId = null;
                    Toast.makeText(activity, "No app available to open files.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
