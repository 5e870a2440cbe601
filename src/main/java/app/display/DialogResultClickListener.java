/*
 * Handles two kinds of click. Kind 0 reads a layout name, a row count and a column count from
 * three text fields, falls back to defaults and clamps the numbers, returns them to the calling
 * activity as an OK result and finishes it. Any other kind forwards the stored views and the
 * clicked view to OverlayKeyboardService.minimizeFromButton.
 */
package app.display;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zendevo.keyboard.NewBlankLayoutActivity;
import com.zendevo.keyboard.OverlayKeyboardService;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class DialogResultClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int kind;
    public final Object target;
    public final View firstView;
    public final View secondView;
    /**
     * Typed as KeyEvent.Callback so it can hold the activity for kind 0 or a view for other kinds;
     * onClick casts it to whichever the kind needs.
     */
    public final KeyEvent.Callback callback;

    /**
     * Takes kind as the last argument, unlike the field order. Target, the two views and callback
     * must suit the chosen kind.
     */
    public DialogResultClickListener(Object obj, View view, View view2, KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = obj;
        this.firstView = view;
        this.secondView = view2;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        KeyEvent.Callback call = this.callback;
        View second = this.secondView;
        View first = this.firstView;
        Object o = this.target;
        switch (i) {
            case 0:
                EditText nameInput = (EditText) o;
                EditText rowsInput = (EditText) first;
                EditText colsInput = (EditText) second;
                NewBlankLayoutActivity activity = (NewBlankLayoutActivity) call;
                String layoutName = StringsKt.trim((CharSequence) nameInput.getText().toString()).toString();
                // Because the text is trimmed first, a name of only spaces falls back to Custom,
                // and a padded name such as "  Work " comes back as Work.
                if (StringsKt.isBlank((CharSequence) layoutName)) layoutName = "Custom";
                Integer rowsInt = StringsKt.toIntOrNull((String) rowsInput.getText().toString());
                // Unparsable text gives 3 rows; otherwise the value goes through
                // coerceIn with bounds 1 and 8.
                int numRows = rowsInt != null ? RangesKt.coerceIn(rowsInt.intValue(), 1, 8) : 3;
                Integer colsInt = StringsKt.toIntOrNull((String) colsInput.getText().toString());
                // Columns follow the rows rule with default 5 and bounds 1 to 26. For example, 40
                // gives 26 and 0 gives 1, while 4.5, empty text or a number past int range all
                // fail toIntOrNull and give 5.
                int numCols = colsInt != null ? RangesKt.coerceIn(colsInt.intValue(), 1, 26) : 5;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result_name", layoutName);
                resultIntent.putExtra("result_rows", numRows);
                resultIntent.putExtra("result_cols", numCols);
                // The three result_ extras ride back to the caller.
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
                break;
            default:
                OverlayKeyboardService.minimizeFromButton((OverlayKeyboardService) o, first, second, (View) call, view);
                break;
        }
    }
}
