/*
 * Draws an outline circle and, inside it with a gap, a pie wedge whose angle is proportional to a
 * progress value clamped to 0..100.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress ring: a circle outline that fills clockwise from the top as the progress
 * goes from 0 to 100.
 */
public class CircleFillProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleFillProgressView(Context context) {
        this(context, null);
    }

    public CircleFillProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        ringPaint.setColor(0xFFD35400);
        fillPaint.setColor(0xFFD35400);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by the stroke width keeps the stroke inside the view's bounds.
        float inset = ringPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, ringPaint);
        // The fill oval sits two stroke widths further in, which leaves a gap between the outline
        // and the wedge.
        oval.inset(inset * 2, inset * 2);
        // The sweep starts at -90 degrees, the top, and runs clockwise; progress 25 gives 360 * 25
        // / 100 = 90 degrees, and useCenter true draws a pie wedge.
        canvas.drawArc(oval, -90, 360f * progress / 100, true, fillPaint);
    }
}
