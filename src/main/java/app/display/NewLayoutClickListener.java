package app.display;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zendevo.keyboard.CustomThemeEditorActivity;
import com.zendevo.keyboard.ListPickerActivity;

/**
 * Opens the website, the theme editor, or the picker for a new custom layout.
 */
public final class NewLayoutClickListener implements View.OnClickListener {
    public final SettingsActivity owner;
    public final int action;

    /**
     * Action 0 opens the website URL, 1 opens the theme editor, and any other value launches the
     * new-layout picker.
     */
    public NewLayoutClickListener(SettingsActivity settingsActivity, int i) {
        this.action = i;
        this.owner = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                int i = StringResources.website_url;
                Uri parse = Uri.parse(this.owner.getString(i));
                this.owner.startActivity(new Intent("android.intent.action.VIEW", parse));
                return;
            case 1:
                this.owner.startActivity(new Intent(this.owner, CustomThemeEditorActivity.class));
                return;
            default:
                // The title, these option labels in this order, and the current mode's enum name
                // go to ListPickerActivity as extras. The result comes back through
                // newLayoutLauncher.
                String[] strArr = {"Import a built-in preset", "Create from scratch"};
                Intent intent = new Intent(this.owner, ListPickerActivity.class);
                intent.putExtra("title", "New Custom Layout");
                intent.putExtra("options", strArr);
                intent.putExtra("mode_name", this.owner.getCurrentMode().name());
                this.owner.newLayoutLauncher.launch(intent);
                return;
        }
    }
}
