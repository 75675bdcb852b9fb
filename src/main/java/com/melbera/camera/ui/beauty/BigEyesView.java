/*
 * Keeps a loaded bitmap and a list of operations, each a float array {radius, strength, x, y, ...}
 * in image pixels, and rebuilds the shown bitmap by replaying every operation on a copy of the
 * loaded pixels. A touch-down starts a gesture with the current radius and strength, at the touch
 * point mapped from view to image pixels through the inherited inverse matrix; on touch-up the
 * gesture becomes a new operation and replay runs. load, undo and reset also end in replay, which
 * refits the matrix, reports the operation count and redraws. Subclasses change the radius, the
 * strength, the pixel work per operation and whether move events add points.
 */
package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import defaultpackage.OperationListener;

import java.util.ArrayList;

/**
 * Big eyes: a tap on an eye enlarges the image around it (a bulge of a fixed radius whose strength
 * follows the slider). Each tap is one operation; undo replays the others on the loaded image.
 */
public class BigEyesView extends FittedBitmapView {

    /**
     * Base image for every replay; current is derived from it, and original only serves the
     * compare view.
     */
    protected Bitmap loaded;
    private Bitmap original;
    private Bitmap current;
    /**
     * Applied in list order by replay; undo drops the last one.
     */
    protected final ArrayList<float[]> operations = new ArrayList<float[]>();
    /**
     * Gesture being built: slots 0 and 1 hold radius and strength, then x,y pairs follow.
     * gestureLength counts the used slots, and null means no gesture is in progress.
     */
    private float[] gesture;
    private int gestureLength;
    /**
     * Read only when a gesture starts, so moving the slider does not change operations already
     * made.
     */
    protected int progress = 20;
    private boolean drawCenterCircle;
    private OperationListener listener;

    public BigEyesView(Context context) {
        this(context, null);
    }

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image shown while comparing.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        original = bitmap;
    }

    /**
     * Works on bitmap from now on; clear drops the operations.
     */
    public void load(Bitmap bitmap, boolean clear) {
        loaded = bitmap;
        if (clear) {
            operations.clear();
        }
        // Replay runs even when the operations are kept, so existing edits are reapplied to the
        // new bitmap.
        replay();
    }

    public Bitmap getCurBitmap() {
        return current;
    }

    public boolean hasEdit() {
        return !operations.isEmpty();
    }

    public void undo() {
        if (!operations.isEmpty()) {
            operations.remove(operations.size() - 1);
            replay();
        }
    }

    public void reset() {
        operations.clear();
        replay();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setDrawCenterCircle(boolean draw) {
        drawCenterCircle = draw;
        invalidate();
    }

    protected void notifyOperations(int count) {
        if (listener != null) {
            listener.onChanged(count);
        }
    }

    /**
     * Radius of one operation in image pixels.
     */
    protected float operationRadius() {
        // 8 % of the shorter side: a 1000x1500 image gives an 80 px radius.
        return loaded == null ? 0 : Math.min(loaded.getWidth(), loaded.getHeight()) * 0.08f;
    }

    /**
     * Applies one operation {radius, strength, x0, y0, ...} to the pixels: a bulge at the first
     * point, strength 0..1.
     */
    protected void apply(int[] pixels, int width, int height, float[] op) {
        float radius = op[0];
        float strength = op[1];
        float cx = op[2], cy = op[3];
        // Samples are read from a snapshot so that pixels already moved in this pass are not
        // sampled again.
        int[] src = pixels.clone();
        // Only the square around the circle is visited, clipped to the image.
        int left = Math.max(0, (int) (cx - radius)), right = Math.min(width - 1, (int) (cx + radius));
        int top = Math.max(0, (int) (cy - radius)), bottom = Math.min(height - 1, (int) (cy + radius));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - cx, dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (d >= 1f) {
                    continue;
                }
                // Points near the centre sample closer to it, so the middle is magnified.
                float k = 1f - strength * (1f - d * d);
                int sx = Math.min(width - 1, Math.max(0, Math.round(cx + dx * k)));
                int sy = Math.min(height - 1, Math.max(0, Math.round(cy + dy * k)));
                pixels[y * width + x] = src[sy * width + sx];
            }
        }
    }

    private void replay() {
        if (loaded == null) {
            current = null;
        } else if (operations.isEmpty()) {
            // With nothing to apply, current is the loaded bitmap itself and not a copy.
            current = loaded;
        } else {
            int w = loaded.getWidth(), h = loaded.getHeight();
            int[] pixels = new int[w * h];
            loaded.getPixels(pixels, 0, w, 0, 0, w, h);
            for (float[] op : operations) {
                apply(pixels, w, h, op);
            }
            current = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            current.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        // The matrix fits loaded (see fitted), so it has to be refitted whenever a new bitmap is
        // loaded.
        updateMatrix();
        notifyOperations(operations.size());
        invalidate();
    }

    @Override
    protected Bitmap fitted() {
        return loaded;
    }

    /**
     * Eyes take a tap: only the first point of a gesture is used.
     */
    protected boolean usesStrokes() {
        // With false, move events are ignored and each operation carries a single point.
        return false;
    }

    protected float operationStrength() {
        // Strength runs from 0.1 at slider 0 to 0.6 at 100; the default 20 gives 0.2.
        return 0.1f + progress / 100f * 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (loaded == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // inverse holds useful values only after updateMatrix has run with a bitmap and a non-zero
        // view size.
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Capacity 34 holds the two header slots and 16 points before addPoint has to grow
                // the array.
                gesture = new float[34];
                gesture[0] = operationRadius();
                gesture[1] = operationStrength();
                gestureLength = 2;
                addPoint(point);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (gesture != null && usesStrokes()) {
                    addPoint(point);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (gesture != null) {
                    // The array is trimmed to the used length, so apply can read points up to
                    // op.length.
                    float[] op = new float[gestureLength];
                    System.arraycopy(gesture, 0, op, 0, gestureLength);
                    operations.add(op);
                    gesture = null;
                    replay();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without adding an operation.
                gesture = null;
                return true;
            default:
                return true;
        }
    }

    private void addPoint(float[] point) {
        // Capacity doubles when the next x,y pair does not fit.
        if (gestureLength + 2 > gesture.length) {
            float[] grown = new float[gesture.length * 2];
            System.arraycopy(gesture, 0, grown, 0, gestureLength);
            gesture = grown;
        }
        gesture[gestureLength++] = point[0];
        gesture[gestureLength++] = point[1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While comparing, the original is shown if one was set; otherwise the edited image is
        // shown.
        Bitmap shown = comparing && original != null ? original : current;
        if (shown == null) {
            return;
        }
        canvas.drawBitmap(shown, matrix, bitmapPaint);
        if (drawCenterCircle) {
            // Guide at the view's centre, using the operation radius converted to view pixels, to
            // preview the size of the next tap.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, matrix.mapRadius(operationRadius()), guidePaint);
        }
    }
}
