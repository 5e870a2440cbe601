/*
 * Static access to the running OverlayKeyboardService through OverlayKeyboardService.instanceRef.
 * A null reference and a cleared referent are both treated as no running service.
 */
package app.display;

import android.app.Service;

import com.zendevo.keyboard.OverlayKeyboardService;

import java.lang.ref.Reference;

public final class ServiceHolder {
    public static boolean isServiceRunning() {
        Reference reference = OverlayKeyboardService.instanceRef;
        return (reference != null ? (OverlayKeyboardService) reference.get() : null) != null;
    }

    public static void stopOverlayService() {
        Reference reference = OverlayKeyboardService.instanceRef;
        if (reference != null) {
            Service service = (OverlayKeyboardService) reference.get();
            if (service != null) {
                service.stopSelf();
            }
        }
    }
}
