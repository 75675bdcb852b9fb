package com.ox.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the maker's OpenGL ES preview view (a renderer). It shows its bitmap unchanged,
 * fitted to the view, whatever filter is set; a frame capture is a copy of that bitmap.
 */
public class AdjustGPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage(this);
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public AdjustGPUImageView(Context context) {
        this(context, null);
    }

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    public void requestRender() {
        invalidate();
    }

    /**
     * The current frame: a copy of the image, or null when none is set.
     */
    public Bitmap getCurrentBitmap() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }
}
