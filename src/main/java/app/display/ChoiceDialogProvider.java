package app.display;

import com.zendevo.keyboard.CustomLayoutButtonEditorActivity;

import functions.Callback;
import geometry.VoidResult;
import ranges.CellIterator;
import ranges.CellProgression;
import ranges.CellRange;
import util.CollectionUtils;
import util.IntIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Opens one of five list pickers and always returns VoidResult.INSTANCE.
 */
public final class ChoiceDialogProvider implements Callback {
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
      // Kinds 0–3 open pickers with ids 1–4. Any other kind opens the mouse button picker with id
      // 5.
      switch (kind) {
      case 0:
    	  activity.openListPicker(1, "Choose modifier", activity.modifierOptions, activity.modifierCode);
    	  result = VoidResult.INSTANCE;
    	  break;
      case 1: {
    	  Iterable keys = KeyLabels.keyList;
    	  ArrayList labels = new ArrayList(CollectionUtils.sizeOrDefault(keys));
    	  for (KeyCodeEntry entry : (Iterable<KeyCodeEntry>) keys) {
    		  labels.add(entry.label);
    	  }
    	  activity.openListPicker(2, "Choose key", labels, activity.keyIndex);
    	  result = VoidResult.INSTANCE;
    	  break;
      }
      case 2: {
    	  // Width choices start at one cell, such as "1 cell" and "2 cells", bounded by maxWidth.
    	  CellProgression cells = new CellRange(1, activity.maxWidth, 1);
    	  ArrayList widths = new ArrayList(CollectionUtils.sizeOrDefault(cells));
    	  Iterator iterator = cells.iterator();
    	  while (((CellIterator) iterator).hasNext) {
    		  int count = ((IntIterator) iterator).nextInt();
    		  widths.add(count + " cell" + (count == 1 ? "" : "s"));
    	  }
    	  // The list starts at one cell, so the selected index is width - 1. Width 3 selects index
    	  // 2.
    	  activity.openListPicker(3, "Choose button width", widths, activity.width - 1);
    	  result = VoidResult.INSTANCE;
    	  break;
      }
      case 3: {
    	  Iterable names = AppearanceNames.names;
    	  ArrayList appearances = new ArrayList(CollectionUtils.sizeOrDefault(names));
    	  for (String name : (Iterable<String>) names) {
    		  List allNames = AppearanceNames.names;
    		  // Appearance entries keep the order of AppearanceNames.names, so picker indices line
    		  // up with that list.
    		  appearances.add(ColorConvert.toDisplayName(name));
    	  }
    	  activity.openListPicker(4, "Choose appearance", appearances, activity.appearanceIndex);
    	  result = VoidResult.INSTANCE;
    	  break;
      }
      default:
    	  activity.openListPicker(5, "Choose mouse button", activity.mouseOptions, activity.buttonIndex);
    	  result = VoidResult.INSTANCE;
      }

      return result;
   }
}
