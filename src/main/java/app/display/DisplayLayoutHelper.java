/*
 * Works out which rectangle of which screen the keyboard windows should occupy and applies it to
 * activity and dialog windows. computeSection does the core work. With several displays it picks
 * one and returns its full size, and with one elongated display it returns half of it. Otherwise
 * it returns null, and the placing methods then leave the window untouched. The
 * use_primary_display preference decides which half or which display is chosen.
 */
package app.display;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class DisplayLayoutHelper {
	 public static final DisplayLayoutHelper INSTANCE = new DisplayLayoutHelper();

	public static void placeOnDisplay(AppCompatActivity activity, int displayId) {
		Section section = computeSection(displayId, activity);
		if (section == null) {
			return;
		} else {
			android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
			// FLAG_LAYOUT_NO_LIMITS lets the window reach outside the normal screen bounds.
			// TOP|START gravity makes x and y offsets from the top-left corner, so the section's
			// offsets are copied unchanged.
			attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			attrs.format = PixelFormat.TRANSLUCENT;
			attrs.width = section.width;
			attrs.height = section.height;
			attrs.x = section.offsetX;
			attrs.y = section.offsetY;
			attrs.gravity = Gravity.TOP | Gravity.START;
			activity.getWindow().setAttributes(attrs);
			return;
		}
	}

	public static void placeDialog(AlertDialog dialog, Context activity) {
		Window window = dialog.getWindow();
		if (window == null) {
			return;
		} else {
			// -1 requests no particular display, so the choice falls to the current display or to
			// the preference.
			Section section = computeSection(-1, activity);
			if (section == null) {
				return;
			} else {
				int sectionHeight = section.height;
				int sectionY = section.offsetY;
				int sectionWidth = section.width;
				int sectionX = section.offsetX;
				Object service = activity.getSystemService(
						"display");
				Display[] displays = ((DisplayManager) service).getDisplays();
				// The margin is 24 dp converted to pixels, for example 72 px at density 3.0, and
				// it is kept on each side of the dialog.
				int margin = (int) (24 * activity.getResources().getDisplayMetrics().density);
				android.view.WindowManager.LayoutParams attrs = window.getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
				attrs.format = PixelFormat.TRANSLUCENT;
				// Parts of the section covered by system bars on a single display
				Quadruple usable;
				// With one display the section may overlap the status and navigation bars, so the
				// overlap on each side is measured. With several displays nothing is subtracted.
				if (displays.length == 1) {
					SystemBars insets = DisplayLayoutHelper.getSystemBarInsets(activity);
					DisplayDimensions displaySize = DisplayLayoutHelper
							.getDisplaySize(displays[0]);
					int displayWidth = displaySize.width;
					int displayHeight = displaySize.height;
					int sectionRight = sectionX + sectionWidth;
					int sectionBottom = sectionY + sectionHeight;
					// Each overlap is clamped to between 0 and the section size. With insets.top
					// 80 and a section at y 0, the top overlap is 80. A bottom half at y 1180
					// gives 80 - 1180, which is clamped to 0.
					int reservedTop = insets.top - sectionY;
					if (reservedTop < 0) {
						reservedTop = 0;
					}

					if (reservedTop > sectionHeight) {
						reservedTop = sectionHeight;
					}

					int reservedBottom = sectionBottom
							- (displayHeight - insets.bottom);
					if (reservedBottom < 0) {
						reservedBottom = 0;
					}

					if (reservedBottom > sectionHeight) {
						reservedBottom = sectionHeight;
					}

					int reservedLeft = insets.left - sectionX;
					if (reservedLeft < 0) {
						reservedLeft = 0;
					}

					if (reservedLeft > sectionWidth) {
						reservedLeft = sectionWidth;
					}

					int reservedRight = sectionRight
							- (displayWidth - insets.right);
					if (reservedRight < 0) {
						reservedRight = 0;
					}

					if (reservedRight > sectionWidth) {
						reservedRight = sectionWidth;
					}

					usable = new Quadruple(reservedLeft, reservedTop,
							reservedRight, reservedBottom);
				} else {
					usable = new Quadruple(0, 0, 0, 0);
				}

				// The space left after overlaps and both margins has a floor of 200 px for each
				// dimension, so a tiny section cannot give a zero or negative size.
				int w = sectionWidth - usable.first - usable.third
						- 2 * margin;
				if (w < 200) {
					w = 200;
				}

				int h = sectionHeight - usable.second - usable.fourth
						- 2 * margin;
				if (h < 200) {
					h = 200;
				}

				attrs.width = w;
				attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
				attrs.x = sectionX + usable.first + margin;
				attrs.y = sectionY + usable.second + margin;
				attrs.gravity = Gravity.TOP | Gravity.START;
				window.setAttributes(attrs);
				// The height stays WRAP_CONTENT, and h is only handed to WindowHeightCapRunnable.
				// That runnable is posted to the decor view, so it runs after these attributes
				// have been set.
				window.getDecorView().post(new WindowHeightCapRunnable(window, h));
				return;
			}
		}
	}

	public static Section computeSection(int displayId, Context activity) {
		Object service = activity.getSystemService("display");
		Display[] displays = ((DisplayManager) service).getDisplays();
		SharedPreferences prefs = activity.getSharedPreferences("keyboard_prefs", Context.MODE_PRIVATE);
		boolean usePrimary = prefs.getBoolean("use_primary_display", false);
		DisplayDimensions size;
		if (displays.length == 1) {
			// A single elongated display is split into two halves
			size = getDisplaySize(displays[0]);
			int w = size.width;
			int h = size.height;
			float longer = w > h ? (float) w : (float) h;
			float shorter = w > h ? (float) h : (float) w;
			// A display is split only when its long side exceeds 1.3 times its short side. For
			// example, 1080 by 2400 gives about 2.22 and is split, while 1000 by 1200 gives 1.2
			// and returns null.
			if (longer / shorter > 1.3F) {
				boolean clamped = h > w;
				SystemBars insets = getSystemBarInsets(activity);
				int usableH;
				// Portrait displays split into top and bottom, and landscape ones into left and
				// right. Take 1080 by 2400 with bars of 80 and 120: usable height 2200 gives a
				// half of 1100. The top half is 1180 tall at y 0. With usePrimary, the bottom half
				// is 1220 tall at y 1180, so the two halves meet.
				if (clamped) {
					usableH = h - insets.top - insets.bottom;
					if (usableH < 0) {
						usableH = 0;
					}

					int half = usableH / 2;
					if (usePrimary) {
						usableH = insets.top;
						return new Section(w, h - (usableH + half), 0,
								usableH + half);
					} else {
						return new Section(w, insets.top + half, 0, 0);
					}
				} else {
					usableH = w - insets.left - insets.right;
					if (usableH < 0) {
						usableH = 0;
					}

					int half = usableH / 2;
					if (usePrimary) {
						usableH = insets.left;
						return new Section(w - (usableH + half), h,
								usableH + half, 0);
					} else {
						return new Section(insets.left + half, h, 0, 0);
					}
				}
			} else {
				return null;
			}
		} else if (displays.length <= 1) {
			return null;
		} else {
			Display preferredDisplay = null;
			// A non-negative displayId wins if it matches a listed display. Otherwise the search
			// leaves preferredDisplay null.
			if (displayId >= 0) {
				search: {
					int i = 0;
					for (int count = displays.length; i < count; ++i) {
						Display display = displays[i];
						if (display.getDisplayId() == displayId) {
							preferredDisplay = display;
							break search;
						}
					}

					preferredDisplay = null;
				}
			}

			// The context's own display is looked up next. Each way of asking falls back to
			// another way, or to null, on an exception. The result is used only if it is among the
			// listed displays.
			Display currentDisplay;
			if (activity instanceof Activity) {
				if (Build.VERSION.SDK_INT < 30) {
					try {
						currentDisplay = ((Activity) activity).getWindowManager()
								.getDefaultDisplay();
					} catch (Exception e) {
						currentDisplay = null;
					}
				} else {
					try {
						currentDisplay = ((Activity) activity).getDisplay();
					} catch (Exception e) {
						try {
							currentDisplay = ((Activity) activity)
									.getWindowManager().getDefaultDisplay();
						} catch (Exception e2) {
							currentDisplay = null;
						}
					}
				}
			} else if (Build.VERSION.SDK_INT < 30) {
				service = activity
						.getSystemService(
								"display");
				currentDisplay = (service instanceof DisplayManager ? (DisplayManager) service : null) != null
						? ((DisplayManager) service).getDisplay(0)
						: null;
			} else {
				try {
					currentDisplay = activity.getDisplay();
				} catch (Exception e) {
					service = activity
							.getSystemService(
									"display");
					currentDisplay = (service instanceof DisplayManager ? (DisplayManager) service : null) != null
							? ((DisplayManager) service).getDisplay(0)
							: null;
				}
			}

			if (preferredDisplay == null) {
				if (currentDisplay != null) {
					int i = 0;

					for (int count = displays.length; i < count; ++i) {
						Display display = displays[i];
						if (display.getDisplayId() == currentDisplay
								.getDisplayId()) {
							preferredDisplay = currentDisplay;
							break;
						}
					}
				}

				// With no preferred or current display, usePrimary targets the non-default display
				// with the lowest id; otherwise the target is id 0. If no display has the target
				// id, or usePrimary finds no id other than 0, the first listed display is used.
				if (preferredDisplay == null) {
					Integer targetId = 0;
					if (usePrimary) {
						// Lowest id among the non-default displays
						ArrayList<Display> secondary = new ArrayList<>();
						int i = 0;

						for (int count = displays.length; i < count; ++i) {
							Display display = displays[i];
							if (display.getDisplayId() != 0) {
								secondary.add(display);
							}
						}

						Iterator<Display> iterator = secondary.iterator();
						Display lowest;
						if (!iterator.hasNext()) {
							lowest = null;
						} else {
							lowest = iterator.next();
							if (iterator.hasNext()) {
								int minValue = lowest.getDisplayId();

								do {
									Display next = iterator.next();
									int id = next.getDisplayId();
									if (minValue > id) {
										lowest = next;
										minValue = id;
									}
								} while (iterator.hasNext());
							}
						}

						targetId = lowest != null
								? lowest.getDisplayId()
								: null;
					}

					int i = 0;

					for (int count = displays.length; i < count; ++i) {
						Display d = displays[i];
						int id = d.getDisplayId();
						if (targetId != null && id == targetId) {
							preferredDisplay = d;
							break;
						}
					}

					if (preferredDisplay == null) {
						preferredDisplay = displays[0];
					}
				}
			}

			size = getDisplaySize(preferredDisplay);
			return new Section(size.width, size.height, 0, 0);
		}
	}

	/**
	 * The mode's physical size is treated as unrotated and is swapped for a 90 or 270 degree
	 * rotation. For example, 1080 by 2400 rotated 90 becomes 2400 by 1080.
	 */
	public static DisplayDimensions getDisplaySize(Display display) {
		int physWidth = display.getMode().getPhysicalWidth();
		int physHeight = display.getMode().getPhysicalHeight();
		int portWidth;
		int portHeight;
		if (physWidth > 0 && physHeight > 0) {
			int rotation = display.getRotation();
			if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) {
				portWidth = physWidth;
				portHeight = physHeight;
			} else {
				portWidth = physHeight;
				portHeight = physWidth;
			}

			return new DisplayDimensions(portWidth, portHeight);
		} else {
			// If the mode reports no positive size, real metrics are used instead. An exception
			// from getRealMetrics is swallowed, which leaves the metrics unfilled.
			DisplayMetrics dm = new DisplayMetrics();

			try {
				display.getRealMetrics(dm);
			} catch (Exception e) {
			}

			return new DisplayDimensions(dm.widthPixels, dm.heightPixels);
		}
	}

	/**
	 * From API 30 the insets cover system bars and display cutouts on all four sides, whether or
	 * not they are currently shown.
	 */
	public static SystemBars getSystemBarInsets(Context activity) {
		if (Build.VERSION.SDK_INT >= 30) {
			try {
				Object service = activity.getSystemService("window");
				Insets insets = ((WindowManager) service).getMaximumWindowMetrics()
						.getWindowInsets().getInsetsIgnoringVisibility(
								WindowInsets.Type.systemBars()
										| WindowInsets.Type.displayCutout());
				return new SystemBars(insets.top, insets.bottom, insets.left,
						insets.right);
			} catch (Exception e) {
			}
		}

		// This fallback is also taken when the API 30 path throws. The platform's status and
		// navigation bar height resources become top and bottom, and a missing resource counts as
		// 0. Left and right are always 0 here.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		int top = resId > 0 ? activity.getResources()
				.getDimensionPixelSize(resId) : 0;
		resId = activity.getResources().getIdentifier("navigation_bar_height",
				"dimen", "android");
		int bottom = resId > 0
				? activity.getResources().getDimensionPixelSize(resId) : 0;
		return new SystemBars(top, bottom, 0, 0);
	}

	/**
	 * The padding is captured before the listener is installed and passed to PaddingInsetsListener
	 * as its base values. requestApplyInsets then asks for an insets pass, so the listener runs
	 * without waiting for a change.
	 */
	public static void applyInsetsPadding(final View view) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		ViewCompat.setOnApplyWindowInsetsListener(view,
				new PaddingInsetsListener(left,
						top, right, bottom));
		ViewCompat.requestApplyInsets(view);
	}
}
