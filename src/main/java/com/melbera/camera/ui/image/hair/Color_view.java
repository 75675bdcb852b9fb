package com.melbera.camera.ui.image.hair;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.melbera.camera.ui.image.brush.BrushView;

/**
 * Hair dye brush: the painted hair takes the dye colour and keeps its own light and shade.
 */
public class Color_view extends BrushView {

    private int color;

    public Color_view(Context context) {
        super(context);
    }

    public Color_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Bitmap bitmap, int color) {
        this.color = color;
        load(bitmap);
    }

    public void setColor(int color) {
        this.color = color;
        refreshEffect();
    }

    @Override
    protected int[] makeEffect(int[] pixels) {
        int cr = (color >> 16) & 0xFF, cg = (color >> 8) & 0xFF, cb = color & 0xFF;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            // The dye scaled by the pixel's brightness (1.0 at mid grey), mixed 70 % over it.
            float light = (0.299f * r + 0.587f * g + 0.114f * b) / 128f;
            pixels[i] = rgb(p, r * 0.3f + cr * light * 0.7f, g * 0.3f + cg * light * 0.7f, b * 0.3f + cb * light * 0.7f);
        }
        return pixels;
    }
}
