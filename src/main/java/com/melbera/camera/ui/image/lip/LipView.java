/*
 * Lipstick brush effect: load or setColor store the colour and tint, and setColor also asks for
 * the effect to be recomputed. makeEffect then pulls each pixel towards itself times the colour.
 */
package com.melbera.camera.ui.image.lip;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.melbera.camera.ui.image.brush.BrushView;

/**
 * Lipstick brush: the painted lips are multiplied by the lipstick colour, by the tint's share.
 */
public class LipView extends BrushView {

    private int color;
    private float tint;

    public LipView(Context context) {
        super(context);
    }

    public LipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(Bitmap bitmap, int color, float tint) {
        this.color = color;
        this.tint = tint;
        load(bitmap);
    }

    public void setColor(int color, float tint) {
        this.color = color;
        this.tint = tint;
        refreshEffect();
    }

    @Override
    protected int[] makeEffect(int[] pixels) {
        // The lipstick channels are scaled to 0..1 so they act as multipliers.
        float cr = ((color >> 16) & 0xFF) / 255f, cg = ((color >> 8) & 0xFF) / 255f, cb = (color & 0xFF) / 255f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            // Each channel moves by the tint share towards channel × colour × 1.3. For example, r
            // = 200, cr = 0.5 and tint = 0.5 give a target of 130 and a result of 200 + (130 −
            // 200) × 0.5 = 165. A tint of 0 leaves the pixel unchanged.
            pixels[i] = rgb(p, r + (r * cr * 1.3f - r) * tint, g + (g * cg * 1.3f - g) * tint, b + (b * cb * 1.3f - b) * tint);
        }
        return pixels;
    }
}
