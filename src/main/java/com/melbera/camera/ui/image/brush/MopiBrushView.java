package com.melbera.camera.ui.image.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * Skin smoothing brush: paints in a smoothed copy of the image, handed in with setEffectBitmap
 * once it is computed. Until then the brush paints the image unchanged.
 */
public class MopiBrushView extends BrushView {

    private Bitmap effectBitmap;

    public MopiBrushView(Context context) {
        super(context);
    }

    public MopiBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts over on bitmap; the smoothed copy of the previous image is dropped.
     */
    @Override
    public void load(Bitmap bitmap) {
        effectBitmap = null;
        super.load(bitmap);
    }

    @Override
    protected int[] makeEffect(int[] pixels) {
        if (effectBitmap != null && source != null && effectBitmap.getWidth() == source.getWidth()
                && effectBitmap.getHeight() == source.getHeight()) {
            effectBitmap.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        }
        return pixels;
    }

    /**
     * The smoothed image; null or a bitmap of another size leaves the image unchanged.
     */
    public void setEffectBitmap(Bitmap bitmap) {
        effectBitmap = bitmap;
        refreshEffect();
    }

    /**
     * True when strokes were painted with the smoothed image ready.
     */
    public boolean hasChanges() {
        return hasEdit() && effectBitmap != null;
    }
}
