/*
 * Clips a SketchImageView's drawing to a rounded rectangle with the radius given to setRadius. The
 * clip path is rebuilt only on a size change, so setRadius must be called before layout sizes the
 * view.
 */
package com.melbera.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import me.xiaopan.sketch.SketchImageView;

public class RoundSketchImageView extends SketchImageView {

    private int radius;
    private Path clipPath;
    private RectF bounds;

    public RoundSketchImageView(Context context) {
        this(context, null);
    }

    public RoundSketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Does not rebuild the path; the new radius takes effect at the next size change.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no path, drawing is unclipped.
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero radius drops any earlier path.
        if (radius == 0) {
            clipPath = null;
            return;
        }
        // The path and rectangle are created once and reused on later size changes.
        if (clipPath == null) {
            clipPath = new Path();
            bounds = new RectF();
        }
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        // The same radius is used on both axes, so each corner is a circular arc; radius 16 on a
        // 200 by 100 view rounds every corner by 16 px.
        clipPath.addRoundRect(bounds,radius,radius, Path.Direction.CW);
    }
}
