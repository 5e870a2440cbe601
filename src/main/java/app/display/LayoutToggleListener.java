/*
 * Stores whether a layout is enabled for the current mode each time its check box changes. In
 * overlay mode it then restarts an overlay service that is already running.
 */
package app.display;

import android.content.Context;
import android.os.Handler;
import android.widget.CompoundButton;

public final class LayoutToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity;
    public final LayoutConfig layoutInfo;

    public LayoutToggleListener(SettingsActivity settingsActivity, LayoutConfig layoutInfo) {
        this.activity = settingsActivity;
        this.layoutInfo = layoutInfo;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        String key = this.layoutInfo.id;
        SettingsActivity activity = this.activity;
        OverlayMode mode = activity.getCurrentMode();
        // Keeps one flag per layout and mode: id x under a mode labelled y is stored as
        // layout_enabled_x_y, so toggling in one mode leaves the other modes untouched.
        String modeKey = "layout_enabled_" + key + "_" + mode.label;
        activity.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE).edit().putBoolean(modeKey, enabled).apply();
        // The mode is read again here. Outside OVERLAY, or when no service is running, the
        // preference write is the only effect.
        if (activity.getCurrentMode() == OverlayMode.OVERLAY) {
            if (ServiceHolder.isServiceRunning()) {
                // Stop the running overlay and bring it back shortly after
                ServiceHolder.stopOverlayService();
                new Handler(activity.getMainLooper()).postDelayed(new ServiceStarter(activity, 4), 200L);
            }
        }
    }
}
