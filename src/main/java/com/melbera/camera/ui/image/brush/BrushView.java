/*
 * Lets the user paint an effect into a bitmap through a per-pixel mask at image resolution. load
 * copies the source pixels and builds the effect pixels, an empty mask and a preview bitmap. Each
 * touch point stamps soft circles into the mask, and blend mixes source toward effect by mask
 * strength for only the touched rectangle. Finished strokes are kept, so undo and reset can clear
 * the mask and replay them in order. commit copies the preview pixels into a new bitmap.
 */
package com.melbera.camera.ui.image.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melbera.camera.ui.beauty.FittedBitmapView;
import com.melbera.camera.ui.image.hair.CustomSizeSeekBar;

import defaultpackage.SizeSeekBarListener;
import defaultpackage.StrokeChangeListener;

import java.util.ArrayList;

/**
 * Mask brush over the loaded image, shown fitted to the view. Painting reveals an effect copy of
 * the image (here: whitened teeth) and erasing hides it again; commit returns the blend. The
 * mask is kept at image resolution and rebuilt from the strokes on undo.
 */
public class BrushView extends FittedBitmapView implements SizeSeekBarListener {

    protected Bitmap source;
    private int width;
    private int height;
    /**
     * sourcePixels, effectPixels, previewPixels and mask are all width×height, indexed y*width+x.
     * previewPixels is always the blend of the first two by mask.
     */
    private int[] sourcePixels;
    private int[] effectPixels;
    private int[] previewPixels;
    private byte[] mask;
    private Bitmap preview;
    /**
     * Each stroke is {radius, erase flag, x0, y0, x1, y1, ...} in image pixels. Replay order
     * matters, because painting takes a maximum and erasing takes a minimum.
     */
    private final ArrayList<float[]> strokes = new ArrayList<float[]>();
    private float[] current;
    private int currentLength;
    private boolean eraseMode;
    private int sizeProgress = 50;
    private boolean showSize;
    private StrokeChangeListener strokeListener;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts over on bitmap with no strokes.
     */
    public void load(Bitmap bitmap) {
        source = bitmap;
        strokes.clear();
        current = null;
        // A null bitmap clears preview and mask. onTouchEvent then ignores touches and commit
        // returns null.
        if (bitmap == null) {
            preview = null;
            mask = null;
            return;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        sourcePixels = new int[width * height];
        bitmap.getPixels(sourcePixels, 0, width, 0, 0, width, height);
        // The effect is built from a copy, so sourcePixels stays the untouched original that blend
        // reads from.
        effectPixels = makeEffect(sourcePixels.clone());
        mask = new byte[width * height];
        previewPixels = sourcePixels.clone();
        preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        preview.setPixels(previewPixels, 0, width, 0, 0, width, height);
        updateMatrix();
        notifyStrokes();
        invalidate();
    }

    /**
     * The effect the brush paints in, from the image's pixels (changed in place and returned).
     * Teeth whitening: most of the colour is taken out and the brightness lifted.
     */
    protected int[] makeEffect(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            // Luma weights give gray. Each channel moves 70% toward gray and is then lifted. For
            // r,g,b 200,180,160, gray is 183.7, and the result is 211,204,203 after truncation.
            float gray = 0.299f * r + 0.587f * g + 0.114f * b;
            pixels[i] = rgb(p, (r + (gray - r) * 0.7f) * 1.12f, (g + (gray - g) * 0.7f) * 1.12f, (b + (gray - b) * 0.7f) * 1.15f);
        }
        return pixels;
    }

    /**
     * Makes the effect again, e.g. when its parameters change; the strokes stay.
     */
    protected void refreshEffect() {
        if (source == null) {
            return;
        }
        effectPixels = makeEffect(sourcePixels.clone());
        blend(0, 0, width, height);
        invalidate();
    }

    protected static int rgb(int original, float r, float g, float b) {
        // The original alpha is kept. clamp truncates toward zero after limiting the value to
        // 0..255.
        return (original & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    protected static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    public void setPaintMode() {
        eraseMode = false;
    }

    public void setEraseMode() {
        eraseMode = true;
    }

    /**
     * Shows the brush size in the middle of the view while touching is true.
     */
    public void setTouching(boolean touching) {
        showSize = touching;
        invalidate();
    }

    public boolean hasEdit() {
        return !strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            rebuildMask();
            notifyStrokes();
        }
    }

    public void reset() {
        strokes.clear();
        current = null;
        if (mask != null) {
            // The mask is null when no bitmap is loaded, and there is nothing to rebuild then.
            rebuildMask();
        }
        notifyStrokes();
    }

    /**
     * The image with the painted effect, a new bitmap. With clear, the strokes are dropped after.
     */
    public Bitmap commit(boolean clear) {
        if (preview == null) {
            // With nothing loaded, the source is returned, and that is null after load(null).
            return source;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(previewPixels, 0, width, 0, 0, width, height);
        if (clear) {
            // Reset runs after the copy, so the returned bitmap keeps the painted effect.
            reset();
        }
        return result;
    }

    public void setStrokenChangeListener(StrokeChangeListener listener) {
        strokeListener = listener;
    }

    private void notifyStrokes() {
        if (strokeListener != null) {
            strokeListener.onStrokeChanged(strokes.size());
        }
    }

    @Override
    public void onProgressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser) {
        sizeProgress = progress;
        invalidate();
    }

    @Override
    public void onStartTrackingTouch(CustomSizeSeekBar seekBar) {
        setTouching(true);
    }

    @Override
    public void onStopTrackingTouch(CustomSizeSeekBar seekBar) {
        setTouching(false);
    }

    /**
     * Brush radius in view pixels: 6 dp to 36 dp over the size bar.
     */
    private float viewRadius() {
        // Progress 50 gives 6+15=21 dp, which is 42 pixels at density 2.
        return (6 + 30 * sizeProgress / 100f) * getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap fitted() {
        return source;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (preview == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // The touch point is mapped into image pixels so that strokes match the mask.
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke is {radius, erase, x0, y0, x1, y1, ...} in image pixels.
                current = new float[66];
                // The radius is chosen in view pixels and stored in image pixels, so a stroke
                // keeps its size when replayed.
                current[0] = inverse.mapRadius(viewRadius());
                current[1] = eraseMode ? 1 : 0;
                currentLength = 2;
                addPoint(point[0], point[1]);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    addPoint(point[0], point[1]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // The stroke is trimmed to its used length. Its points were already stamped
                    // while moving, so the mask is not touched here.
                    float[] stroke = new float[currentLength];
                    System.arraycopy(current, 0, stroke, 0, currentLength);
                    strokes.add(stroke);
                    current = null;
                    notifyStrokes();
                }
                return true;
            default:
                return true;
        }
    }

    private void addPoint(float x, float y) {
        if (currentLength + 2 > current.length) {
            // Doubling keeps growth amortised; only the used part is copied across.
            float[] grown = new float[current.length * 2];
            System.arraycopy(current, 0, grown, 0, currentLength);
            current = grown;
        }
        current[currentLength] = x;
        current[currentLength + 1] = y;
        currentLength += 2;
        // Each new point stamps only its own segment, so the preview updates during the drag.
        stampSegment(current, currentLength - 2);
        invalidate();
    }

    private void rebuildMask() {
        // The mask is cleared and every stroke is replayed in order, because erase and paint
        // results depend on order.
        java.util.Arrays.fill(mask, (byte) 0);
        for (float[] stroke : strokes) {
            for (int i = 2; i < stroke.length; i += 2) {
                stampSegment(stroke, i);
            }
        }
        blend(0, 0, width, height);
        invalidate();
    }

    /**
     * Stamps circles from the previous point of the stroke to the point at index i.
     */
    private void stampSegment(float[] stroke, int i) {
        float radius = Math.max(1f, stroke[0]);
        boolean erase = stroke[1] != 0;
        float x1 = stroke[i], y1 = stroke[i + 1];
        // The first point of a stroke has no earlier point, so it uses itself and stamps a single
        // dot.
        float x0 = i > 2 ? stroke[i - 2] : x1, y0 = i > 2 ? stroke[i - 1] : y1;
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        // Stamps are spaced about a third of the radius apart. A 100-pixel segment with radius 30
        // gives 10 steps.
        int steps = Math.max(1, (int) (length / (radius / 3f)));
        // Later segments start at 1, because their starting point was the end of the previous
        // segment and is already stamped.
        for (int s = i > 2 ? 1 : 0; s <= steps; s++) {
            float t = s / (float) steps;
            stamp(x0 + (x1 - x0) * t, y0 + (y1 - y0) * t, radius, erase);
        }
    }

    private void stamp(float cx, float cy, float radius, boolean erase) {
        // The right and bottom bounds are exclusive and clipped to the image. A circle lying
        // wholly outside gives an empty range and returns.
        int left = Math.max(0, (int) (cx - radius)), right = Math.min(width, (int) Math.ceil(cx + radius) + 1);
        int top = Math.max(0, (int) (cy - radius)), bottom = Math.min(height, (int) Math.ceil(cy + radius) + 1);
        if (left >= right || top >= bottom) {
            return;
        }
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float d = (float) Math.hypot(x - cx, y - cy) / radius;
                if (d >= 1f) {
                    continue;
                }
                // Strength is full within 70% of the radius and falls linearly to 0 at the edge.
                // At d=0.85 it is 255×0.15/0.3, about 127.
                int a = d < 0.7f ? 255 : (int) (255 * (1f - d) / 0.3f);
                int index = y * width + x;
                int old = mask[index] & 0xFF;
                // Painting keeps the stronger value. Erasing caps it at 255−a, so the core of an
                // erase circle sets the mask to 0.
                mask[index] = (byte) (erase ? Math.min(old, 255 - a) : Math.max(old, a));
            }
        }
        blend(left, top, right, bottom);
    }

    private void blend(int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int i = y * width + x;
                int a = mask[i] & 0xFF;
                int s = sourcePixels[i];
                // Pixels with no mask are copied straight from the source, which also undoes any
                // earlier effect there.
                if (a == 0) {
                    previewPixels[i] = s;
                    continue;
                }
                int e = effectPixels[i];
                float k = a / 255f;
                previewPixels[i] = rgb(s,
                        ((s >> 16) & 0xFF) + (((e >> 16) & 0xFF) - ((s >> 16) & 0xFF)) * k,
                        ((s >> 8) & 0xFF) + (((e >> 8) & 0xFF) - ((s >> 8) & 0xFF)) * k,
                        (s & 0xFF) + ((e & 0xFF) - (s & 0xFF)) * k);
            }
        }
        // Only the changed rectangle is pushed into the preview bitmap, starting at its own offset
        // in previewPixels.
        preview.setPixels(previewPixels, top * width + left, width, left, top, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (preview == null) {
            return;
        }
        // While comparing, the untouched source is drawn in place of the preview.
        canvas.drawBitmap(comparing ? source : preview, matrix, bitmapPaint);
        if (showSize) {
            // The size guide is drawn at the view centre in view pixels, matching the radius new
            // strokes will use.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, viewRadius(), guidePaint);
        }
    }
}
