package com.melbera.camera.ui.image;

import android.content.Context;
import android.view.View;

import defaultpackage.MediaDisplay;

/** Preview of a very large photo: a quick picture until the tiled image has decoded. */
public class TiledBitmapView extends DisplayFrame implements MediaDisplay {
    private final TileImageView imageView;

    public TiledBitmapView(Context context) {
        this(context, new TileImageView(context));
    }

    private TiledBitmapView(Context context, TileImageView imageView) {
        super(context, imageView);
        this.imageView = imageView;
    }

    public TileImageView getImageView() {
        return imageView;
    }

    /** The decoded image is in place: the quick picture above it goes. */
    public void refresh() {
        getDisplayLayout().setVisibility(View.GONE);
    }

    public void release() {
        imageView.setImageDrawable(null);
        getDisplayLayout().setVisibility(View.VISIBLE);
    }
}
