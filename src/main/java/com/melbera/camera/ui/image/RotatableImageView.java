/*
 * Shows an image through a base matrix set by its owner, with the user's pinch zoom applied on top
 * around the view's centre. The drawn matrix is always rebuilt as base matrix plus uniform scale.
 * Single taps are passed to an optional listener. Every touch is consumed, and apply can swap in
 * an animated GIF.
 */
package com.melbera.camera.ui.image;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import defaultpackage.GestureListeners;

import pl.droidsonroids.gif.GifDrawable;

/**
 * A preview image drawn through a base matrix (rotation and fit), which the user can pinch to
 * zoom down to a minimum scale, and tap.
 */
public class RotatableImageView extends ImageView {
    /**
     * baseMatrix is the owner's placement. drawMatrix is scratch space, rebuilt from it on each
     * apply.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * userScale is relative to the base matrix: 1 means no zoom. It never drops below minimumScale
     * during a pinch.
     */
    private float minimumScale = 1f;
    private float userScale = 1f;
    private GestureListeners.OnViewTapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public RotatableImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the running scale, then is clamped. With minimum
                // 0.5, a scale of 0.6 pinched by 0.5 would reach 0.3, so it is held at 0.5.
                userScale = Math.max(minimumScale, userScale * detector.getScaleFactor());
                applyMatrix();
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(RotatableImageView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** Shows the file as an animated GIF; false when it isn't one. */
    public boolean apply(String path) {
        try {
            // GifDrawable throws when the file cannot be read or decoded as a GIF. Any Throwable
            // is caught, so the call reports false instead of failing.
            setImageDrawable(new GifDrawable(path));
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public void setOnViewTapListener(GestureListeners.OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setBaseMatrix(Matrix matrix) {
        baseMatrix.set(matrix);
        // A new base matrix drops any earlier zoom and is drawn straight away.
        userScale = 1f;
        applyMatrix();
    }

    public void setMinimumScale(float scale) {
        // Only later pinches are clamped; the current scale is not changed here.
        minimumScale = scale;
    }

    void resetMatrix() {
        baseMatrix.reset();
        userScale = 1f;
        minimumScale = 1f;
        // The matrix is not reapplied; FIT_CENTER makes the view ignore the image matrix until
        // applyMatrix switches back to MATRIX.
        setScaleType(ScaleType.FIT_CENTER);
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // Scaling after the base matrix, about the view centre, zooms what is on screen rather
        // than the image origin.
        drawMatrix.postScale(userScale, userScale, getWidth() / 2f, getHeight() / 2f);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a tap are tracked at the same time.
        // Returning true keeps the whole gesture in this view.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }
}
