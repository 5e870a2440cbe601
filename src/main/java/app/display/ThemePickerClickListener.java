package app.display;

import android.content.Intent;
import android.view.View;

import com.zendevo.keyboard.ListPickerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Opens the theme list picker, with the custom themes listed after the "Custom" entry.
 */
public final class ThemePickerClickListener implements View.OnClickListener {
    public final ArrayList themeNames;
    public final List themes;
    public final boolean isCustom;
    public final ArrayList themeIds;
    public final String currentId;
    public final SettingsActivity activity;

    public ThemePickerClickListener(ArrayList themeNames, List themes, boolean isCustom, ArrayList themeIds, String currentId, SettingsActivity baseSettingsActivity) {
        this.themeNames = themeNames;
        this.themes = themes;
        this.isCustom = isCustom;
        this.themeIds = themeIds;
        this.currentId = currentId;
        this.activity = baseSettingsActivity;
    }

    @Override
    public final void onClick(View view) {

        // "Custom" is the first option. Because of this, the selected index below is shifted by
        // one.
        List<String> names = Collections.singletonList("Custom");
        List<String> mergedNames = CollectionsKt.plus(names, (Iterable<String>) this.themeNames);
        String[] namesArray = (String[]) mergedNames.toArray(new String[0]);

        List<String> desc = Collections.singletonList("Use one of your custom themes");
        List<String> customSubtitles = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.themes, 10));
        // Each element must be a Theme. One subtitle is always added per definition, so
        // subtitles stay aligned with the theme names.
        for (Theme def : (List<Theme>) this.themes) {
            String subtitle = def.description;
            // A blank description is shown as an empty subtitle.
            if (StringsKt.isBlank(subtitle)) {
                subtitle = "";
            }
            customSubtitles.add(subtitle);
        }

        List<String> mergedSubtitles = CollectionsKt.plus(desc, customSubtitles);
        String[] subtitlesArray = (String[]) mergedSubtitles.toArray(new String[0]);

        // For a custom theme the index is 0, which selects "Custom". Otherwise a theme at index 2
        // gives 3. An id that is not found gives -1 + 1 = 0.
        int selectedIndex = 0;
        if (!this.isCustom) {
            int idx = this.themeIds.indexOf(this.currentId);
            selectedIndex = idx + 1;
        }
        Intent intent = new Intent(this.activity, ListPickerActivity.class);
        intent.putExtra("title", "Choose theme");
        intent.putExtra("options", namesArray);
        intent.putExtra("subtitles", subtitlesArray);
        intent.putExtra("selected", selectedIndex);
        intent.putExtra("mode_name", this.activity.getCurrentMode().name());
        // The flag is set before the picker opens. The result comes back through
        // themePickerLauncher.
        this.activity.restartPending = true;
        this.activity.themePickerLauncher.launch(intent);
    }
}
