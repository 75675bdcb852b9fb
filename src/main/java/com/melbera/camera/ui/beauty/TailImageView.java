/*
 * Keeps the band lines bandTop and bandBottom in pixels of the loaded bitmap and rebuilds current
 * by copying the rows above the band, resampling the band's rows to a new height and copying the
 * rows below. progress becomes a stretch factor through factor(), and clampProgress limits it so
 * the total height stays within MIN_HEIGHT and MAX_HEIGHT. Because current's height changes,
 * stretch refits the matrix to it. A drag moves either line in image pixels, with the lower line's
 * shown position converted back through the factor. On release the progress is clamped again
 * against the new band, and the listener is told if it changed.
 */
package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Taller: the band between two horizontal lines (dragged by the user) is stretched. Progress 50
 * keeps the image; each step above adds 1 % of the band's height (each step below removes 1 %),
 * as long as the image stays between 80 % and 130 % of its height.
 */
public class TailImageView extends FittedBitmapView {

    /**
     * Limits on total height as a share of the loaded height; only clampProgress reads them.
     */
    private static final float MIN_HEIGHT = 0.8f;
    private static final float MAX_HEIGHT = 1.3f;
    private Bitmap loaded;
    private Bitmap current;
    private int progress = 50;
    /**
     * True when the last clampProgress had to change the value it was given.
     */
    private boolean boundary;
    private float bandTop;
    private float bandBottom;
    /**
     * Line being dragged: 0 top, 1 bottom, -1 none.
     */
    private int dragging = -1;
    private ProgressListener progressListener;

    public TailImageView(Context context) {
        this(context, null);
    }

    public TailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Works on bitmap; clear puts the lines back at 40 % and 75 % of its height.
     */
    public void load(Bitmap bitmap, boolean clear) {
        loaded = bitmap;
        // A null bitmap also resets progress; the lines keep their old values in that case.
        if (clear || bitmap == null) {
            progress = 50;
            if (bitmap != null) {
                bandTop = bitmap.getHeight() * 0.4f;
                bandBottom = bitmap.getHeight() * 0.75f;
            }
        }
        stretch();
    }

    public Bitmap getCurBitmap() {
        return current;
    }

    public boolean hasEdit() {
        return progress != 50;
    }

    public boolean isBoundary() {
        return boundary;
    }

    /**
     * Applies progress, limited so that the image stays within its height limits, and returns the
     * progress applied. isBoundary() then tells whether the limit was hit.
     */
    public int clampProgress(int value) {
        int clamped = value;
        if (loaded != null) {
            // Pixels the picture may gain or lose, over the band's height, in steps of 1 %.
            int band = Math.max(1, Math.round(bandBottom - bandTop));
            // Math.round returns int, so the division is integer. For height 1000 and band 350 the
            // gain is 300 px, giving 50 + 30000/350 = 135, capped to 100 below. The loss of 200 px
            // gives 50 - 57 = -7, raised to 0.
            int max = 50 + Math.round((MAX_HEIGHT - 1f) * loaded.getHeight()) * 100 / band;
            int min = 50 - Math.round((1f - MIN_HEIGHT) * loaded.getHeight()) * 100 / band;
            clamped = Math.max(Math.max(0, min), Math.min(Math.min(100, max), value));
        }
        // Compared with the requested value, so boundary is true whenever the request was out of
        // range.
        boundary = clamped != value;
        progress = clamped;
        stretch();
        return clamped;
    }

    public void reset() {
        progress = 50;
        stretch();
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    private float factor() {
        // Progress 60 gives 1.1 and 30 gives 0.8: the band's height is scaled by this.
        return 1f + (progress - 50) / 100f;
    }

    private void stretch() {
        if (loaded == null) {
            current = null;
        } else if (progress == 50) {
            current = loaded;
        } else {
            int w = loaded.getWidth(), h = loaded.getHeight();
            int top = (int) bandTop, bottom = (int) bandBottom;
            int band = bottom - top;
            // At least one row, so the band never vanishes.
            int newBand = Math.max(1, Math.round(band * factor()));
            int newHeight = h - band + newBand;
            int[] src = new int[w * h];
            loaded.getPixels(src, 0, w, 0, 0, w, h);
            int[] dst = new int[w * newHeight];
            // Rows above the band are copied unchanged.
            System.arraycopy(src, 0, dst, 0, top * w);
            for (int y = 0; y < newBand; y++) {
                // Samples the middle of each new row: with band 100 and newBand 200, rows 0 and 1
                // both read source row top (0.25 and 0.75 truncate to 0).
                int sy = Math.min(h - 1, top + (int) ((y + 0.5f) * band / newBand));
                System.arraycopy(src, sy * w, dst, (top + y) * w, w);
            }
            // Rows from bottom on follow the resized band.
            System.arraycopy(src, bottom * w, dst, (top + newBand) * w, (h - bottom) * w);
            current = Bitmap.createBitmap(w, newHeight, Bitmap.Config.ARGB_8888);
            current.setPixels(dst, 0, w, 0, 0, w, newHeight);
        }
        // fitted returns current, whose height has just changed, so the matrix is refitted to it.
        updateMatrix();
        invalidate();
    }

    @Override
    protected Bitmap fitted() {
        return current;
    }

    /**
     * The two lines in the shown image's pixels.
     */
    private float[] shownLines() {
        // Lines in current's pixels: the top line stays put and the bottom one moves with the
        // stretch, except while comparing. The x entries are 0 and only keep the pairs whole for
        // mapPoints.
        return new float[]{0, bandTop, 0, bandTop + (bandBottom - bandTop) * (comparing ? 1f : factor())};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (current == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float[] lines = shownLines();
        // A 24 dp grab distance converted to image pixels.
        float slop = inverse.mapRadius(24 * getResources().getDisplayMetrics().density);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The top line is tested first, so it wins when both are in reach; returning false
                // when neither is hit lets the touch go elsewhere.
                dragging = Math.abs(point[1] - lines[1]) <= slop ? 0 : Math.abs(point[1] - lines[3]) <= slop ? 1 : -1;
                return dragging != -1;
            case MotionEvent.ACTION_MOVE:
                // Keeps the lines at least 5 % of the loaded height apart.
                float gap = loaded.getHeight() * 0.05f;
                // The lines are kept in the loaded image's pixels, in order and apart.
                if (dragging == 0) {
                    bandTop = Math.max(0, Math.min(bandBottom - gap, point[1]));
                } else if (dragging == 1) {
                    // Shown pixels back to loaded pixels: with factor 1.2, a finger 120 px below
                    // bandTop puts bandBottom 100 px below it.
                    float y = bandTop + (point[1] - bandTop) / factor();
                    bandBottom = Math.min(loaded.getHeight(), Math.max(bandTop + gap, y));
                }
                // Only redraws: current is not rebuilt during the drag, so the image keeps the old
                // band until release.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != -1) {
                    dragging = -1;
                    int before = progress;
                    // Clamping the same progress again rebuilds current with the moved band, and
                    // lowers progress if the new band would break a height limit.
                    clampProgress(progress);
                    if (progress != before && progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap shown = comparing ? loaded : current;
        if (shown == null) {
            return;
        }
        if (comparing) {
            Matrix fit = new Matrix();
            // matrix fits current, whose height differs, so the loaded image gets its own fit.
            fit(fit, shown);
            canvas.drawBitmap(shown, fit, bitmapPaint);
            return;
        }
        canvas.drawBitmap(shown, matrix, bitmapPaint);
        float[] lines = shownLines();
        matrix.mapPoints(lines);
        canvas.drawLine(0, lines[1], getWidth(), lines[1], guidePaint);
        canvas.drawLine(0, lines[3], getWidth(), lines[3], guidePaint);
    }

    public interface ProgressListener {

        void onProgress(int progress);
    }
}
