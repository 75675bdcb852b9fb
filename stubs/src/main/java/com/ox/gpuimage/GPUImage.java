package com.ox.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the maker's GPUImage (OpenGL ES rendering, a renderer). It holds the image of a
 * view and hands bitmaps back unchanged: no filter is drawn.
 */
public class GPUImage {

    private AdjustGPUImageView view;

    public GPUImage(Context context, boolean unused) {
    }

    GPUImage(AdjustGPUImageView view) {
        this.view = view;
    }

    /**
     * Drops the image the view shows.
     */
    public void deleteImage() {
        if (view != null) {
            view.setImage(null);
        }
    }

    /**
     * Returns a copy of the bitmap; the filter is not applied.
     */
    public Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
