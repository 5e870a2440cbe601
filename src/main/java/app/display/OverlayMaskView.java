/*
 * Full-size view that dims everything outside the keyboard's active area and outlines that area.
 * Each draw asks the service for the target screen size. Until both sides are positive, it
 * schedules another invalidate 100 ms later and draws nothing. Once the size is known, it takes
 * the active rectangle from KeyboardGeometry.computeTargetBounds for the view's current width and
 * height.
 */
package app.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zendevo.keyboard.OverlayKeyboardService;

public final class OverlayMaskView extends View {
    public final Paint fillPaint;
    public final OverlayKeyboardService service;
    public final Paint strokePaint;

    public OverlayMaskView(OverlayKeyboardService service, Context context) {
        super(context);
        this.service = service;
        Paint paint = new Paint();
        // The outline is a translucent bluish colour, alpha 100 of 255, drawn 4 px wide.
        paint.setColor(Color.argb(100, 100, 100, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
        this.strokePaint = paint;
        Paint paint2 = new Paint();
        // The fill is black at alpha 60 of 255, which gives a light shade over the inactive area.
        paint2.setColor(Color.argb(60, 0, 0, 0));
        paint2.setStyle(Paint.Style.FILL);
        this.fillPaint = paint2;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A view that has not been laid out yet has no size, so there is nothing to draw.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        OverlayKeyboardService overlayKeyboardService = this.service;
        if (overlayKeyboardService.getTargetScreenWidth() <= 0 || overlayKeyboardService.getTargetScreenHeight() <= 0) {
            // ViewInvalidator mode 3 only calls invalidate, so this draw step repeats every 100 ms
            // until the service reports a size.
            getHandler().postDelayed(new ViewInvalidator(this, 3), 100L);
        } else {
            ActiveRect computeTargetBounds = KeyboardGeometry.computeTargetBounds(width, height, overlayKeyboardService);
            Paint paint = this.fillPaint;
            // Shade everything outside the active rectangle, then outline it
            canvas.drawRect(0.0f, 0.0f, width, computeTargetBounds.top, paint);
            canvas.drawRect(0.0f, computeTargetBounds.bottom, width, height, paint);
            canvas.drawRect(0.0f, computeTargetBounds.top, computeTargetBounds.left, computeTargetBounds.bottom, paint);
            canvas.drawRect(computeTargetBounds.right, computeTargetBounds.top, width, computeTargetBounds.bottom, paint);
            canvas.drawRect(computeTargetBounds.left, computeTargetBounds.top, computeTargetBounds.right, computeTargetBounds.bottom, this.strokePaint);
            int targetScreenWidth = overlayKeyboardService.getTargetScreenWidth();
            int targetScreenHeight = overlayKeyboardService.getTargetScreenHeight();
            // KeyboardGeometry.lastTargetWidth and lastTargetHeight are written only when the
            // target size has changed since the last draw.
            if (KeyboardGeometry.lastTargetWidth != targetScreenWidth || KeyboardGeometry.lastTargetHeight != targetScreenHeight) {
                KeyboardGeometry.lastTargetWidth = targetScreenWidth;
                KeyboardGeometry.lastTargetHeight = targetScreenHeight;
            }
        }
    }
}
