/*
 * Custom view that draws a mouse-pointer arrow scaled to the size passed to its constructor. The
 * constructor builds two closed paths from fractions of that size. onDraw fills the larger path
 * black, then the smaller one white on top, so the black shows only as an outline.
 */
package app.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Draws a pointer arrow of the given size: a black outline with a white inner shape. */
public final class PointerShapeView extends View {
    public final Paint fillPaint;
    public final Paint innerShapePaint;
    public final Path outerShapePath;
    public final Path innerShapePath;

    /**
     * i is the arrow size in pixels and every vertex is a fraction of it; with size 40, the lowest
     * outer point sits at (0.36 * 40, 0.96 * 40) = (14.4, 38.4).
     */
    public PointerShapeView(int i, Context context) {
        super(context);
        Paint fillPaint = new Paint();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        this.fillPaint = fillPaint;
        Paint innerShapePaint = new Paint();
        innerShapePaint.setColor(Color.WHITE);
        innerShapePaint.setStyle(Paint.Style.FILL);
        innerShapePaint.setAntiAlias(true);
        this.innerShapePaint = innerShapePaint;
        Path outerShapePath = new Path();
        this.outerShapePath = outerShapePath;
        Path innerShapePath = new Path();
        this.innerShapePath = innerShapePath;
        float f = i;
        outerShapePath.moveTo(0.0f, 0.0f);
        outerShapePath.lineTo(0.0f, 0.78f * f);
        outerShapePath.lineTo(0.22f * f, 0.6f * f);
        outerShapePath.lineTo(0.36f * f, 0.96f * f);
        outerShapePath.lineTo(0.48f * f, 0.92f * f);
        outerShapePath.lineTo(0.34f * f, 0.56f * f);
        outerShapePath.lineTo(0.6f * f, 0.56f * f);
        outerShapePath.close();
        // The inner path starts 2 px in from the tip and uses smaller fractions than the outer
        // path, which leaves a black rim a few pixels wide.
        innerShapePath.moveTo(2.0f, 2.0f);
        innerShapePath.lineTo(2.0f, 0.74f * f - 1.0f);
        innerShapePath.lineTo(0.22f * f, 0.56f * f);
        innerShapePath.lineTo(0.35f * f, 0.88f * f);
        innerShapePath.lineTo(0.43f * f, 0.86f * f);
        innerShapePath.lineTo(0.3f * f, 0.54f * f);
        innerShapePath.lineTo(0.52f * f, 0.54f * f);
        innerShapePath.close();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Drawing order matters: the white shape drawn second covers the black fill everywhere
        // except the rim.
        canvas.drawPath(this.outerShapePath, this.fillPaint);
        canvas.drawPath(this.innerShapePath, this.innerShapePaint);
    }
}
