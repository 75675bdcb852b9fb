package com.b1.b2.b3.material.drawable;

/**
 * Stand-in for the vendor's copy of a material ripple drawable: the ripple type (-1 touch
 * matching the view, 0 touch, 1 wave) and the progress of the touch and wave animations, each
 * update step advancing one by a tenth.
 */
public class RippleDrawable {

    private final int rippleType;
    private float touchProgress;
    private float waveProgress;

    public RippleDrawable(int rippleType) {
        this.rippleType = rippleType;
    }

    public static int getRippleType(RippleDrawable drawable) {
        return drawable.rippleType;
    }

    public static void updateTouch(RippleDrawable drawable) {
        drawable.touchProgress = Math.min(1f, drawable.touchProgress + 0.1f);
    }

    public static void updateWave(RippleDrawable drawable) {
        drawable.waveProgress = Math.min(1f, drawable.waveProgress + 0.1f);
    }
}
