package app.display;

import functions.Callback;

/**
 * Callback returning the stored value. For kind 0 it returns a new copy of the stored
 * LayoutDefinition on every call.
 */
public final class DeferredValue implements Callback {
   // 0: returns a copy of the layout definition, otherwise the value itself
   public final int kind;
   public final Object value;

   public DeferredValue(int kind, Object value) {
	   this.kind  = kind;
       this.value = value;
   }

   @Override
   public Object invoke() {
	   Object result;
	   switch (kind) {
	   case 0:
		   // For kind 0, value must be a LayoutDefinition, or the cast throws.
		   result = LayoutDefinition.copy(
				   (LayoutDefinition)value, null, null, 63);
		   break;
	   default:
		   result = value;
	   }
	   return result;
   }
}
