/*
 * Parses the hex color typed into the picker's text field. When the text is valid, it copies the
 * color into the activity's alpha and RGB fields, derives HSV, moves all six sliders to match and
 * refreshes the labels and preview. The updating flag is set around the slider moves so that
 * ColorSliderListener ignores them. The same flag makes this watcher skip text changes made during
 * an update.
 */
package app.display;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.zendevo.keyboard.ColorPickerActivity;

import kotlin.text.StringsKt;

public final class HexColorWatcher implements TextWatcher {
    public final ColorPickerActivity activity;

    public HexColorWatcher(ColorPickerActivity activity) {
        this.activity = activity;
    }

    public final void afterTextChanged(Editable editable) {
        ColorPickerActivity activity = this.activity;
        if (!activity.updating) {
            if (editable != null) {
                String raw = editable.toString();
                if (raw != null) {
                    String hex = StringsKt.trim(raw).toString();
                    if (hex != null) {
                        // Text without a leading #, or with a half-typed length such as #FF0, is
                        // ignored without error.
                        if (hex.startsWith("#")) {
                            // Only #RRGGBB or #AARRGGBB
                            if (hex.length() != 7) {
                                if (hex.length() != 9) {
                                    return;
                                }
                            }

                            try {
                                // parseColor throws on non-hex digits before any field changes,
                                // and the catch leaves the state as it was. #RRGGBB gets alpha
                                // 255, and #80FF0000 gives alpha 128, red 255, green 0 and blue 0.
                                int color = Color.parseColor(hex);
                                activity.alpha = color >>> 24 & 255;
                                int red = color >>> 16 & 255;
                                activity.red = red;
                                activity.green = color >>> 8 & 255;
                                activity.blue = color & 255;
                                activity.updating = true;
                                activity.redSeekBar.setProgress(red);
                                activity.greenSeekBar.setProgress(activity.green);
                                activity.blueSeekBar.setProgress(activity.blue);
                                // updateHsv must run after the RGB fields are set and before the
                                // HSV sliders move, because those sliders read hue, saturation and
                                // brightness. For example, a saturation of 0.5 becomes progress
                                // 50.
                                activity.updateHsv();
                                activity.hueSeekBar.setProgress((int)activity.hue);
                                activity.saturationSeekBar.setProgress((int)(activity.saturation * 100));
                                activity.brightnessSeekBar.setProgress((int)(activity.brightness * 100));
                                activity.updateLabels();
                                activity.preview.setBackground(ColorPickerActivity.makeSwatch(activity.getArgb()));
                                activity.updating = false;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

   public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
	   
   }

   public void onTextChanged(CharSequence sequence, int start, int before, int count) {
	   
   }
}
