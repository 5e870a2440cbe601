/*
 * Handles the layout editor's two buttons. For actionId 0 it saves a copy of activity.layout with
 * only the name replaced, stores it under the activity's OverlayMode, and restarts a running
 * overlay when editing in overlay mode. Any other id closes the editor without saving.
 */
package app.display;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zendevo.keyboard.CustomLayoutEditorActivity;

import kotlin.text.StringsKt;

public final class LayoutEditorClickListener implements View.OnClickListener {

    public final int actionId;
    public final CustomLayoutEditorActivity activity;

    public LayoutEditorClickListener(CustomLayoutEditorActivity activity, int id) {
        this.actionId = id;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CustomLayoutEditorActivity activity = this.activity;
        switch (actionId) {
            case 0: {
                // Surrounding whitespace is dropped, so "  Gaming " is saved as "Gaming"; an empty
                // or all-space field keeps the layout's current name.
                String name = StringsKt.trim((CharSequence) activity.nameInput.getText().toString()).toString();
                if (StringsKt.isBlank(name)) {
                    CustomLayout customLayout = activity.layout;
                    name = customLayout.name;
                }
                CustomLayout customLayout2 = activity.layout;
                CustomLayout layout = customLayout2.copy(customLayout2.id, name, customLayout2.rows, customLayout2.cols, customLayout2.buttons, customLayout2.isBuiltin);
                OverlayMode overlayMode = activity.mode;
                // The save happens before any restart is scheduled, so the layout is already
                // stored when the overlay comes back.
                LayoutRepository.upsertCustomLayout(activity, overlayMode, layout);
                if (activity.mode == OverlayMode.OVERLAY) {
                    // Restart a running overlay so it picks up the saved layout
                    if (ServiceHolder.isServiceRunning()) {
                        ServiceHolder.stopOverlayService();
                        // The restart is posted 200 ms later on the main looper instead of running
                        // at once, because stopSelf only requests the stop and does not end the
                        // service synchronously.
                        new Handler(Looper.getMainLooper()).postDelayed(new OverlayRestartRunnable(activity), 200L);
                    }
                }
                // The activity finishes on this path whether or not a restart was scheduled.
                activity.finish();
                return;
            }
            default: {
                activity.finish();
                return;
            }
        }
    }
}
