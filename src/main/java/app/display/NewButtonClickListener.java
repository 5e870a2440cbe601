/*
 * Opens the button editor for a grid cell of the layout editor. A click records the cell as
 * selected and measures how wide a button placed there may be. It then launches the editor through
 * the activity's result launcher, passing the cell, the width limit, the mode name and the JSON of
 * any button already there.
 */
package app.display;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.zendevo.keyboard.CustomLayoutButtonEditorActivity;
import com.zendevo.keyboard.CustomLayoutEditorActivity;

import java.util.Iterator;

public final class NewButtonClickListener implements View.OnClickListener {
    public final CustomLayoutEditorActivity activity;
    public final int col;
    public final int row;

    public NewButtonClickListener(CustomLayoutEditorActivity customLayoutEditorActivity, int row, int col) {
        this.activity = customLayoutEditorActivity;
        this.row = row;
        this.col = col;
    }

    @Override
    public final void onClick(View v) {
        CustomLayoutEditorActivity activity = this.activity;
        int row = this.row;
        activity.selectedRow = row;
        int col = this.col;
        activity.selectedCol = col;
        CustomButton existingButton = activity.layout.findButton(row, col);
        // The limit starts at the columns left in the row and shrinks to the gap before the
        // nearest button to the right. With 10 columns, col 3 and a button at column 6, the limit
        // is min(7, 3) = 3.
        int maxWidth = activity.layout.columns - col;
        Iterator<CustomButton> it = activity.layout.buttons.iterator();
        while (it.hasNext()) {
            CustomButton btn = it.next();
            if (btn.row == row && (btn.row != row || btn.column != col) && btn.column > col) {
                maxWidth = Math.min(maxWidth, btn.column - col);
            }
        }
        // The limit never drops below 1, so the editor's 1..max width clamp always has a valid
        // range.
        if (maxWidth < 1) {
            maxWidth = 1;
        }
        Intent intent = new Intent(activity, CustomLayoutButtonEditorActivity.class);
        intent.putExtra("row", row);
        intent.putExtra("col", col);
        intent.putExtra("max_width", maxWidth);
        intent.putExtra("mode_name", activity.mode.name());
        if (existingButton != null) {
            intent.putExtra("button_json", existingButton.toJson().toString());
        }
        ActivityResultLauncher<Intent> launcher = activity.resultLauncher;
        launcher.launch(intent);
    }
}
