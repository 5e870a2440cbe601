/*
 * Handles taps on a custom layout's row in the settings screen, with the action choosing the task.
 * Action 0 opens the layout editor for the item's id. Action 1 asks for confirmation in a dialog
 * whose Delete button runs a DeleteClickListener. Action 2 opens a save-file picker to export the
 * layout as XML, and any other value opens an open-file picker to import into it. Export and
 * import store the layout id on the activity before launching, and clear it again if the launch
 * throws.
 */
package app.display;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class LayoutItemClickListener implements View.OnClickListener {
    public final SettingsActivity owner;
    public final CustomLayout item;
    public final int action;

    public LayoutItemClickListener(SettingsActivity settingsActivity, CustomLayout customLayout, int i) {
        this.action = i;
        this.owner = settingsActivity;
        this.item = customLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                String str = this.item.id;
                this.owner.openLayoutEditor(str);
                return;
            case 1:
                SettingsActivity baseSettingsActivity = this.owner;
                AlertDialog create = new AlertDialog.Builder(baseSettingsActivity).setTitle("Delete '" + this.item.name + "'?").setMessage("This custom layout will be removed.").setPositiveButton("Delete", new DeleteClickListener(baseSettingsActivity, this.item, 1)).setNegativeButton("Cancel", null).create();
                create.show();
                DisplayLayoutHelper.placeDialog(create, baseSettingsActivity);
                return;
            case 2:
                CustomLayout customLayout = this.item;
                String str2 = customLayout.id;
                SettingsActivity baseSettingsActivity2 = this.owner;
                // Set before launch so the id is on the activity when the export result comes
                // back; reset in the catch if no app takes the intent.
                baseSettingsActivity2.pendingLayoutId = str2;
                String name = customLayout.name;
                // Every character other than ASCII letters, digits, underscore, hyphen and space
                // becomes an underscore, and the ends are then trimmed. For example, 'My/Layout '
                // becomes 'My_Layout' and the suggested name is 'layout_My_Layout.xml'. A name
                // that is blank after this falls back to 'layout'.
                String sanitized = Pattern.compile("[^A-Za-z0-9_\\- ]").matcher(name).replaceAll("_");
                CharSequence charSequence = StringsKt.trim(sanitized).toString();
                CharSequence charSequence2 = charSequence;
                if (StringsKt.isBlank(charSequence2)) {
                    charSequence2 = "layout";
                }
                // CREATE_DOCUMENT with CATEGORY_OPENABLE asks the system file picker for a new
                // document of type application/xml. EXTRA_TITLE is only the suggested file name,
                // which the user can change.
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/xml");
                intent.putExtra("android.intent.extra.TITLE", "layout_" + ((Object) charSequence2) + ".xml");
                try {
                    baseSettingsActivity2.layoutExportLauncher.launch(intent);
                    return;
                } catch (Exception unused) {
                    baseSettingsActivity2.pendingLayoutId = null;
                    Toast.makeText(baseSettingsActivity2, "No app available to save files.", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                SettingsActivity baseSettingsActivity3 = this.owner;
                // The layout id is kept in pendingImportLayoutId for the open-file result.
                baseSettingsActivity3.pendingImportLayoutId = this.item.id;
                Intent intent2 = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent2.addCategory("android.intent.category.OPENABLE");
                intent2.setType("*/*");
                String[] strArr = {"application/xml", "text/xml", "text/plain", "*/*"};
                intent2.putExtra("android.intent.extra.MIME_TYPES", strArr);
                try {
                    baseSettingsActivity3.layoutImportLauncher.launch(intent2);
                    return;
                } catch (Exception unused2) {
                    baseSettingsActivity3.pendingImportLayoutId = null;
                    Toast.makeText(baseSettingsActivity3, "No app available to open files.", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
