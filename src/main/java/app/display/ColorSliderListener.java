/*
 * Listens to the six sliders of the color picker and writes the moved slider's value into the
 * matching ColorPickerActivity field. It then asks the activity to resynchronize the other color
 * model. The field written depends only on index, which is fixed at construction, so each slider
 * gets its own listener instance. Nothing happens while activity.updating is set. HexColorWatcher
 * sets that flag around its own setProgress calls, so those programmatic moves are not written
 * back.
 */
package app.display;

import android.widget.SeekBar;

import com.zendevo.keyboard.ColorPickerActivity;

import kotlin.ranges.RangesKt;

public final class ColorSliderListener implements SeekBar.OnSeekBarChangeListener {
   // 0-2: red/green/blue sliders, 3: hue, 4: saturation, otherwise brightness
   public final int index;
   public final ColorPickerActivity activity;

   public ColorSliderListener(ColorPickerActivity activity, int index) {
      this.index = index;
      this.activity = activity;
   }

   private final void noopA(SeekBar noop) {
	}
   private final void noopB(SeekBar noop) {
	}
   private final void noopC(SeekBar noop) {
	}
   private final void noopD(SeekBar noop) {
	}
   private final void noopE(SeekBar noop) {
	}
   private final void noopF(SeekBar noop) {
	}
   private final void noopG(SeekBar noop) {
	}
   private final void noopH(SeekBar noop) {
	}
   private final void noopI(SeekBar noop) {
	}
   private final void noopJ(SeekBar noop) {
	}
   private final void noopK(SeekBar noop) {
	}
   private final void noopL(SeekBar noop) {
	}

   /**
    * This runs for user drags and for programmatic setProgress calls alike. fromUser is never
    * consulted; only the updating flag decides whether a change is taken.
    */
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      switch (index) {
         case 0:
            ColorPickerActivity red = this.activity;
            if (!red.updating) {
               // The red, green and blue branches store the raw progress and then call
               // syncFromHsv. The hue, saturation and brightness branches call syncFromRgb
               // instead.
               red.red = progress;
               ColorPickerActivity.syncFromHsv(red);
            }
            break;
         case 1:
            ColorPickerActivity green = this.activity;
            if (!green.updating) {
               green.green = progress;
               ColorPickerActivity.syncFromHsv(green);
            }
            break;
         case 2:
            ColorPickerActivity blue = this.activity;
            if (!blue.updating) {
               blue.blue = progress;
               ColorPickerActivity.syncFromHsv(blue);
            }
            break;
         case 3:
            ColorPickerActivity hue = this.activity;
            if (!hue.updating) {
               // Hue is capped at 360 but not floored, so progress 400 becomes 360.0 and progress
               // 120 stays 120.0.
               hue.hue = RangesKt.coerceAtMost(progress, 360.0F);
               ColorPickerActivity.syncFromRgb(hue);
            }
            break;
         case 4:
            ColorPickerActivity saturation = this.activity;
            if (!saturation.updating) {
               // Saturation and brightness sliders are read as percent. For example, progress 50
               // becomes 0.5 before coerceAtMost with bound 1.
               saturation.saturation = RangesKt.coerceAtMost(progress / 100.0F, 1f);
               ColorPickerActivity.syncFromRgb(saturation);
            }
            break;
         default:
            ColorPickerActivity brightness = this.activity;
            if (!brightness.updating) {
               brightness.brightness = RangesKt.coerceAtMost(progress / 100.0F, 1.0F);
               ColorPickerActivity.syncFromRgb(brightness);
            }
      }
   }

   /**
    * Touch start and stop need no handling, because every value change already arrives through
    * onProgressChanged.
    */
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
