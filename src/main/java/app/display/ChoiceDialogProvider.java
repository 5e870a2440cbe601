/*
 * Acts as a no-argument callback that builds the option list for one of the button editor's list
 * pickers and hands it to activity.openListPicker. Each call passes a picker id from 1 to 5, a
 * title, the options and the currently selected index. Kinds 0 to 3 open the modifier, key, width
 * and appearance pickers, and every other kind opens the mouse button picker. Modifier and mouse
 * options come ready-made from the activity. Key, width and appearance labels are rebuilt on each
 * call.
 */
package app.display;

import com.zendevo.keyboard.CustomLayoutButtonEditorActivity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Opens one of five list pickers and always returns Unit.INSTANCE.
 */
public final class ChoiceDialogProvider implements Function0<Object> {
   // Selects which list picker is opened
   public final int kind;
   public final CustomLayoutButtonEditorActivity activity;

   public ChoiceDialogProvider(CustomLayoutButtonEditorActivity activity, int kind) {
	   this.kind = kind;
       this.activity = activity;
   }

   public Object invoke() {
      Object result;
      CustomLayoutButtonEditorActivity activity = this.activity;
      switch (kind) {
      case 0:
    	  activity.openListPicker(1, "Choose modifier", activity.modifierOptions, activity.modifierCode);
    	  result = Unit.INSTANCE;
    	  break;
      case 1: {
    	  Iterable keys = KeyLabels.keyList;
    	  // collectionSizeOrDefault presizes the list to the source's size, or to 10 when the
    	  // source is not a Collection.
    	  ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
    	  for (KeyCodeEntry entry : (Iterable<KeyCodeEntry>) keys) {
    		  labels.add(entry.label);
    	  }
    	  // Labels follow keyList order, so keyIndex is read as a position in that list.
    	  activity.openListPicker(2, "Choose key", labels, activity.keyIndex);
    	  result = Unit.INSTANCE;
    	  break;
      }
      case 2: {
    	  // IntRange is inclusive, so maxWidth 3 gives "1 cell", "2 cells", "3 cells". A maxWidth
    	  // below 1 gives an empty list.
    	  IntProgression cells = new IntRange(1, activity.maxWidth);
    	  ArrayList widths = new ArrayList(CollectionsKt.collectionSizeOrDefault(cells, 10));
    	  Iterator iterator = cells.iterator();
    	  while (iterator.hasNext()) {
    		  int count = ((IntIterator) iterator).nextInt();
    		  widths.add(count + " cell" + (count == 1 ? "" : "s"));
    	  }
    	  // Widths start at 1 but indices start at 0, so a width of 2 preselects index 1.
    	  activity.openListPicker(3, "Choose button width", widths, activity.width - 1);
    	  result = Unit.INSTANCE;
    	  break;
      }
      case 3: {
    	  Iterable names = CustomButton.MODIFIER_TYPES;
    	  ArrayList appearances = new ArrayList(CollectionsKt.collectionSizeOrDefault(names, 10));
    	  for (String name : (Iterable<String>) names) {
    		  // Appearance entries keep the order of CustomButton.MODIFIER_TYPES, so picker indices line
    		  // up with that list.
    		  appearances.add(LayoutRepository.categoryLabel(name));
    	  }
    	  activity.openListPicker(4, "Choose appearance", appearances, activity.appearanceIndex);
    	  result = Unit.INSTANCE;
    	  break;
      }
      default:
    	  activity.openListPicker(5, "Choose mouse button", activity.mouseOptions, activity.buttonIndex);
    	  result = Unit.INSTANCE;
      }

      return result;
   }
}
