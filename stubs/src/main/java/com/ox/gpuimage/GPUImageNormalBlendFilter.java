package com.ox.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the maker's normal-blend filter (a renderer): it keeps the overlay bitmap.
 */
public class GPUImageNormalBlendFilter extends GPUImageFilter {

    private Bitmap bitmap;

    public GPUImageNormalBlendFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
