package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An editing view that shows a bitmap fitted to the view (matrix maps image to view pixels,
 * inverse back), the image before the edit while comparing, and draws its guides in white.
 */
public abstract class FittedBitmapView extends View {

    protected boolean comparing;
    protected final Matrix matrix = new Matrix();
    protected final Matrix inverse = new Matrix();
    protected final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FittedBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The bitmap the matrix fits to the view, or null.
     */
    protected abstract Bitmap fitted();

    public void beginTouch() {
        comparing = true;
        invalidate();
    }

    public void endTouch() {
        comparing = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    protected void updateMatrix() {
        Bitmap bitmap = fitted();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            fit(matrix, bitmap);
            matrix.invert(inverse);
        }
    }

    protected void fit(Matrix fit, Bitmap bitmap) {
        fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }
}
