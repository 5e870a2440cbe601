package app.display;

import kotlin.jvm.functions.Function0;

/**
 * Callback returning the stored value. For kind 0 it returns a new copy of the stored
 * CustomLayout on every call.
 */
public final class DeferredValue implements Function0<Object> {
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
		   // For kind 0, value must be a CustomLayout, or the cast throws.
		   CustomLayout layout = (CustomLayout) value;
		   result = layout.copy(
				   layout.id, layout.name, layout.rows, layout.cols, layout.buttons, layout.isBuiltin);
		   break;
	   default:
		   result = value;
	   }
	   return result;
   }
}
