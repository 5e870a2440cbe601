/*
 * Runs one of five static OverlayKeyboardService notifications chosen by operation, so a
 * notification can be posted as a Runnable. Operations 0 to 3 map to redrawn, display overlay
 * shown, overlay shown and recreated; any other value reports a tab switch.
 */
package app.display;

import com.zendevo.keyboard.OverlayKeyboardService;

public final class KeyboardServiceRunnable implements Runnable {
   public final int operation;

   public KeyboardServiceRunnable(int operation) {
      this.operation = operation;
   }

   public final void run() {
      switch (operation) {
         case 0:
            OverlayKeyboardService.notifyOverlayRedrawn();
            break;
         case 1:
            OverlayKeyboardService.notifyDisplayOverlayShown();
            break;
         case 2:
            OverlayKeyboardService.notifyOverlayShown();
            break;
         case 3:
            OverlayKeyboardService.notifyOverlayRecreated();
            break;
      default:
         OverlayKeyboardService.notifyTabSwitched();
      }
   
   }
}
