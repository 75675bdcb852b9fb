package com.melbera.camera.ui.image;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A full-size picture to play from, e.g. a GIF's first frame. */
public class PlayImageView extends FrameLayout {
    private final ImageView displayView;

    public PlayImageView(Context context) {
        super(context);
        displayView = new ImageView(context);
        addView(displayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getDisplayView() {
        return displayView;
    }
}
