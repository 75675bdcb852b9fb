/*
 * Whitening brush effect: each pixel's red, green and blue move a fixed share of the way to 255,
 * and the new values go to rgb together with the original pixel.
 */
package com.melbera.camera.ui.image.brush;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Skin brightening brush: the painted skin is lifted towards white.
 */
public class WhitenBrushView extends BrushView {

    public WhitenBrushView(Context context) {
        super(context);
    }

    public WhitenBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] makeEffect(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            // Red and green close 35 % of their gap to white and blue 30 %, so blue lifts a little
            // less. For example, r = 100 gives 100 + 155 × 0.35 = 154.25, and b = 100 gives 146.5.
            pixels[i] = rgb(p, r + (255 - r) * 0.35f, g + (255 - g) * 0.35f, b + (255 - b) * 0.3f);
        }
        return pixels;
    }
}
