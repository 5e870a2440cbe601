/*
 * Implements KeyButtonActions on top of the overlay IME service. Each attach method installs a
 * touch or click listener bound to the service on a key button. Modifier and caps lock buttons are
 * also added to the service's button lists. sendKeyCombination and commitText send input through
 * the service directly.
 */
package app.display;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardImeService;

import kotlin.Triple;

import java.util.List;

public final class KeyboardButtonBinder implements KeyButtonActions {
   public final OverlayKeyboardImeService  service;

   public KeyboardButtonBinder(OverlayKeyboardImeService service) {
       this.service = service;
   }

   @Override
   public void attachShiftFunctionKey(Button button, int keyCode) {
	   button.setOnTouchListener(new ShiftedKeyTouchListener(button, this.service, keyCode, 2));
   }

   @Override
   public void attachRegularKey(final Button button, final int keyCode, final boolean toggle) {
	   button.setOnTouchListener(new RegularKeyTouchListener(button, this.service, keyCode, toggle, 0));
   }

   @Override
   public void sendKeyCombination(List modifiers, int target) {
	   // Example: with modifiers [CTRL_LEFT] and Shift already latched, the key is sent with Ctrl
	   // and Shift. Afterwards Ctrl is false again and Shift stays true. The flags change before
	   // pressStickyModifiers and are restored only after releaseStickyModifiers.
	   boolean tShift = service.shiftPressed;
	   boolean tCtrl = service.ctrlPressed;
	   boolean tAlt = service.altPressed;

	   // Hold the listed modifiers only while the key is sent, then restore the previous state
	   for (Number number : (List<Number>) modifiers) {
		   // Left or right Alt, Shift and Ctrl set their flag. Other entries are ignored, and
		   // duplicates only set the same flag again.
		   switch (number.intValue()) {
		   case KeyEvent.KEYCODE_ALT_LEFT:
		   case KeyEvent.KEYCODE_ALT_RIGHT:
			   service.altPressed = true;
			   break;
		   case KeyEvent.KEYCODE_SHIFT_LEFT:
		   case KeyEvent.KEYCODE_SHIFT_RIGHT:
			   service.shiftPressed = true;
			   break;
		   case KeyEvent.KEYCODE_CTRL_LEFT:
		   case KeyEvent.KEYCODE_CTRL_RIGHT:
			   service.ctrlPressed = true;
			   break;
		   default:
			   break;
		   }
	   }

	   service.pressStickyModifiers();
	   service.sendKeyWithMeta(target, KeyEvent.ACTION_DOWN);
	   service.sendKeyWithMeta(target, KeyEvent.ACTION_UP);
	   service.releaseStickyModifiers();
	   service.shiftPressed = tShift;
	   service.ctrlPressed = tCtrl;
	   service.altPressed = tAlt;
	   View keyboardView = service.keyboardView;
	   if (keyboardView != null) {
		   service.refreshModifierButtons(keyboardView);
	   }
   }

   @Override
   public void attachCapsLock(Button button) {
	   service.capsLockButtons.add(button);
	   button.setOnClickListener(new ImeServiceClickListener(service, 0));
   }

   @Override
   public boolean commitText(String label) {
	   boolean result;
	   InputConnection input = this.service.getCurrentInputConnection();
	   if (input != null) {
		   // With no input connection the text is dropped and false is returned. The 1 places the
		   // cursor after the committed text.
		   result = input.commitText(label, 1);
	   } else {
		   result = false;
	   }

	   return result;
   }

   @Override
   public void attachModifierKey(Button button, int keyCode, String name) {
	   // The triple records the button, key code and name, in that order.
	   service.modifierButtons.add(new Triple<>(button, keyCode, name));
	   button.setOnTouchListener(new ModifierKeyTouchListener(button, service, name, keyCode, 0));
   }
}
