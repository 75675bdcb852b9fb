/*
 * Draws the image in greyscale until render() starts a single 800 ms animation that moves progress
 * from 1 to 100. On each frame onDraw draws the left progress percent of the width in colour and
 * the rest through a zero-saturation filter, and at 100 it draws normally. When the view is
 * detached, the animation is ended, which sets progress to its end value.
 */
package com.melbera.camera.store.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A store preview page that shows its picture in grey until render() sweeps the colours in from
 * the left, so the item's effect plays once the user starts looking around. getProgress() is 0
 * before the sweep and 100 after it.
 */
public class RenderingView extends ImageView {

    /**
     * A paint with a saturation-0 colour matrix, used to composite the part of the image not yet
     * swept.
     */
    private final Paint greyPaint = new Paint();
    private int progress;
    private ValueAnimator animator;

    public RenderingView(Context context) {
        this(context, null);
    }

    public RenderingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        greyPaint.setColorFilter(new ColorMatrixColorFilter(grey));
    }

    public int getProgress() {
        return progress;
    }

    public void render() {
        // Allows one sweep per view: animator is never cleared, so a later call does nothing, even
        // after the sweep has finished.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofInt(1, 100);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 100) {
            super.onDraw(canvas);
            return;
        }
        // Example: width 400 and progress 25 give a split of 100, so x from 0 to 100 is drawn in
        // colour and 100 to 400 in grey.
        float split = getWidth() * progress / 100f;
        canvas.save();
        canvas.clipRect(0, 0, split, getHeight());
        super.onDraw(canvas);
        canvas.restore();
        // The layer goes through greyPaint's filter when restore composites it, so this second
        // pass comes out grey.
        canvas.saveLayer(split, 0, getWidth(), getHeight(), greyPaint);
        canvas.clipRect(split, 0, getWidth(), getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
