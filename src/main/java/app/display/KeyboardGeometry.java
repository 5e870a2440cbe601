/*
 * Maps touches on an overlay view to coordinates on the target screen the keyboard drives.
 * computeTargetBounds fits a rectangle with the target screen's aspect ratio inside the view, and
 * containsPoint tests a touch against it. mapTouchToScreen scales an inside touch into target
 * pixels, adding an offset when both panels form one merged display. getSlotForPad gives each
 * touch pad id one of two pointer slots, recorded in the service's map. Static state holds a
 * main-thread handler, a weak reference to the view that invalidateOverlay redraws, and fields for
 * the last target width and height.
 */
package app.display;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.zendevo.keyboard.OverlayKeyboardService;

import java.lang.ref.WeakReference;

import kotlin.Pair;

/** Geometry helpers and invalidation for keyboard layout views. */
public abstract class KeyboardGeometry {
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static int lastTargetWidth = 0;
    // Static reference to the active overlay view for invalidation
    public static WeakReference<View> viewRef;

    public static int lastTargetHeight;

    /**
     * The button for the current mode gets a bordered ripple built from the theme's fill, border
     * and text colours, with its text in the text colour. Every other button gets the regular key
     * style through applyKeyStyle with 2 as its last argument.
     */
    public static void applyButtonTheme(final Button btn, final boolean isCurrentMode) {
        Context context = btn.getContext();
        ThemeColors tc = ThemeManager.loadTheme(context, OverlayMode.OVERLAY);
        int textColor = tc.textColor;
        if (isCurrentMode) {
            int fillColor = tc.fillColor;
            int borderColor = tc.borderColor;
            Drawable bg = ThemeManager.createBorderedRipple(fillColor, borderColor, textColor, ThemeManager.toDisplayColor(borderColor));
            btn.setBackground(bg);
            btn.setTextColor(textColor);
            return;
        }
        ThemeManager.applyKeyStyle(btn, tc, 2);
    }

    /** Fits the target screen's aspect ratio centred inside the view; the whole view if the target has no size. */
    public static ActiveRect computeTargetBounds(float viewWidth, float viewHeight, OverlayKeyboardService service) {
        float targetW = service.getTargetScreenWidth();
        float targetH;
        // In true single-screen mode the keyboard overlay shares the target screen, so its height
        // is subtracted, e.g. 2000 - 800 = 1200. The result is kept at least 1.
        if (service.isTrueSingleScreen()) {
            int available = service.getTargetScreenHeight() - service.getKeyboardOverlayHeight();
            targetH = available < 1 ? 1 : available;
        } else {
            targetH = service.getTargetScreenHeight();
        }
        // A zero or negative width or height means no target size is known, so the whole view is
        // active.
        if (targetW <= 0.0f || targetH <= 0.0f) {
            return new ActiveRect(0.0f, 0.0f, viewWidth, viewHeight);
        }
        float targetAspect = targetW / targetH;
        float viewAspect = viewWidth / viewHeight;
        float activeWidth;
        float activeHeight;
        // Letterboxing example: a 1000x500 view (aspect 2.0) with a 1080x1920 target (0.5625) is
        // wider, so height stays 500 and width becomes 281.25. The rectangle then starts at left
        // (1000 - 281.25) / 2 = 359.375 and top 0.
        if (viewAspect > targetAspect) {
            activeHeight = viewHeight;
            activeWidth = activeHeight * targetAspect;
        } else {
            activeWidth = viewWidth;
            activeHeight = activeWidth / targetAspect;
        }
        float activeLeft = (viewWidth - activeWidth) / 2.0f;
        float activeTop = (viewHeight - activeHeight) / 2.0f;
        return new ActiveRect(activeLeft, activeTop, activeLeft + activeWidth, activeTop + activeHeight);
    }

    public static void invalidateOverlay() {
        if (viewRef != null) {
            View v = viewRef.get();
            if (v != null) {
                v.invalidate();
            }
        }
    }

    /** Returns the pad's slot, giving a new pad slot 0, else slot 1 if free, else none (-1). */
    public static final int getSlotForPad(OverlayKeyboardService service, int padId) {
        // A pad that already holds a slot keeps it, so one finger maps to the same pointer for all
        // its events.
        if (service.getPadIdToSlot().containsKey(padId)) {
            Object obj = service.getPadIdToSlot().get(padId);
            return ((Number) obj).intValue();
        }
        // Only two pointers are injected: a third finger gets no slot and is ignored.
        int occupied = !service.getPadIdToSlot().containsValue(0) ? 0 : !service.getPadIdToSlot().containsValue(1) ? 1 : -1;
        // A -1 result is not stored, so a later event from the same pad runs the free-slot check
        // again.
        if (occupied >= 0) service.getPadIdToSlot().put(padId, occupied);
        return occupied;
    }

    public static final boolean containsPoint(ActiveRect r, float x, float y) {
        // Edges are inclusive, so a touch exactly on the right or bottom edge counts as inside and
        // maps to ratio 1.0.
        return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
    }

    /** Maps a touch inside the active rect to target screen coordinates; null when the touch is outside. */
    public static final Pair mapTouchToScreen(ActiveRect r, OverlayKeyboardService service, float touchX, float touchY) {
        if (!containsPoint(r, touchX, touchY)) {
            return null;
        }
        float activeLeft = r.left;
        float activeRight = r.right;
        float activeTop = r.top;
        float activeBottom = r.bottom;
        float width = activeRight - activeLeft;
        float height = activeBottom - activeTop;
        // Ratios run from 0 to 1 across the active rect. For example, x 500 in a rect spanning
        // 359.375 to 640.625 gives (500 - 359.375) / 281.25 = 0.5.
        float ratioX = (touchX - activeLeft) / width;
        float ratioY = (touchY - activeTop) / height;
        float targetW = service.getTargetScreenWidth();
        int targetH;
        if (service.isTrueSingleScreen()) {
            // Uses the same height rule as computeTargetBounds, so the ratios scale to the same
            // target size the rectangle was fitted to.
            targetH = service.getTargetScreenHeight() - service.getKeyboardOverlayHeight();
            if (targetH < 1) {
                targetH = 1;
            }
        } else {
            targetH = service.getTargetScreenHeight();
        }
        float targetXR = ratioX * targetW;
        float targetYR = ratioY * targetH;
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        // On a single merged display, a target on the primary panel lies past the other panel plus
        // the hinge. The offset is along x when split horizontally and along y otherwise; e.g.
        // screen width 1080 and hinge 40 give an x offset of 1120.
        if (service.isSingleMergedDisplay()) {
            boolean usePrimary = service.getUsePrimaryDisplay();
            if (service.getSplitHorizontally()) {
                if (usePrimary) {
                    offsetX = service.getScreenWidth() + service.getHingeWidth();
                }
            } else if (usePrimary) {
                offsetY = service.getScreenHeight() + service.getHingeWidth();
            }
        }
        // With the offset applied, coordinates are clamped to the whole merged display; otherwise
        // they are clamped to the target size.
        float maxX = service.isSingleMergedDisplay() ? service.getMergedDisplayWidth() : targetW;
        float maxY = service.isSingleMergedDisplay() ? service.getMergedDisplayHeight() : targetH;
        return new Pair(
            LayoutRepository.clampCursor(offsetX + targetXR, maxX),
            LayoutRepository.clampCursor(offsetY + targetYR, maxY)
        );
    }
}
