package app.display;

import android.content.SharedPreferences;
import android.view.View;

import com.zendevo.keyboard.OverlayKeyboardImeService;

import java.util.ArrayList;

/**
 * Shows the chosen layout panel in the IME, hides the others and remembers the choice.
 */
public final class LayoutTabClickListener implements View.OnClickListener {

    public final ArrayList panels;
    public final OverlayKeyboardImeService service;
    public final ArrayList keys;
    public final TabEntry tabs;
    public final ThemeColors pad;

    public LayoutTabClickListener(TabEntry tabEntry, ArrayList arrayList, OverlayKeyboardImeService service,
                                  ArrayList arrayList2, ThemeColors themeColors2) {
        this.tabs = tabEntry;
        this.panels = arrayList;
        this.service = service;
        this.keys = arrayList2;
        this.pad = themeColors2;
    }

    @Override
    public final void onClick(View view) {
        ArrayList arrayList = this.panels;
        OverlayKeyboardImeService overlayKeyboardImeService = this.service;
        TabEntry layoutWithTabs = this.tabs;

        // Every panel is hidden first, including the chosen one, and the chosen one is shown
        // afterwards. Reversing this order would leave no panel visible. 8 is View.GONE and 0 is
        // View.VISIBLE.
        for (Object panel : arrayList) {
            int GONE = 8;
            ((View) panel).setVisibility(GONE);
        }
        int VISIBLE = 0;
        layoutWithTabs.layout.setVisibility(VISIBLE);

        // The layout buttons are updated after the visibility change.
        OverlayKeyboardImeService.updateLayoutButtons(overlayKeyboardImeService, this.keys, pad, layoutWithTabs);

        SharedPreferences sharedPreferences = overlayKeyboardImeService.prefs;

        // apply() writes in the background. The id is reused under "last_layout".
        sharedPreferences.edit().putString("last_layout", layoutWithTabs.id).apply();
        // Haptic feedback comes last, after the switch has taken effect.
        overlayKeyboardImeService.vibrateKey();
    }
}
