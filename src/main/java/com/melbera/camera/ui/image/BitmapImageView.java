/*
 * A DisplayFrame whose content view is a RotatableImageView; the private constructor lets one
 * instance be both the frame's content and the kept field. reset clears the display layer, then
 * the image and its matrix.
 */
package com.melbera.camera.ui.image;

import android.content.Context;

import defaultpackage.MediaDisplay;

/** Preview of one photo: a zoomable, rotatable image under the display layer. */
public class BitmapImageView extends DisplayFrame implements MediaDisplay {
    private final RotatableImageView imageView;

    public BitmapImageView(Context context) {
        this(context, new RotatableImageView(context));
    }

    private BitmapImageView(Context context, RotatableImageView imageView) {
        super(context, imageView);
        this.imageView = imageView;
    }

    public RotatableImageView getImageView() {
        return imageView;
    }

    @Override
    public void reset() {
        super.reset();
        imageView.setImageDrawable(null);
        imageView.resetMatrix();
    }
}
