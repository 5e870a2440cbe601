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
    public final ArrayList tabEntries;
    public final TabEntry selected;
    public final ThemeColors palette;

    public LayoutTabClickListener(TabEntry selected, ArrayList panels, OverlayKeyboardImeService service,
                                  ArrayList tabEntries, ThemeColors palette) {
        this.selected = selected;
        this.panels = panels;
        this.service = service;
        this.tabEntries = tabEntries;
        this.palette = palette;
    }

    @Override
    public final void onClick(View view) {
        OverlayKeyboardImeService overlayKeyboardImeService = this.service;

        // Every panel is hidden first, including the chosen one, and the chosen one is shown
        // afterwards. Reversing this order would leave no panel visible.
        for (Object panel : panels) {
            ((View) panel).setVisibility(View.GONE);
        }
        selected.layout.setVisibility(View.VISIBLE);

        // The layout buttons are updated after the visibility change.
        OverlayKeyboardImeService.updateLayoutButtons(overlayKeyboardImeService, tabEntries, palette, selected);

        SharedPreferences sharedPreferences = overlayKeyboardImeService.prefs;

        // apply() writes in the background. The id is reused under "last_layout".
        sharedPreferences.edit().putString("last_layout", selected.id).apply();
        // Haptic feedback comes last, after the switch has taken effect.
        overlayKeyboardImeService.vibrateKey();
    }
}
