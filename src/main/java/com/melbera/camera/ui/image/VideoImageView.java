package com.melbera.camera.ui.image;

import android.content.Context;
import android.widget.ImageView;

/** Preview of a video's frame; a frame that fails to load leaves the view unplayable. */
public class VideoImageView extends DisplayFrame {
    private final ImageView videoImageView;

    public VideoImageView(Context context) {
        this(context, new ImageView(context));
    }

    private VideoImageView(Context context, ImageView videoImageView) {
        super(context, videoImageView);
        this.videoImageView = videoImageView;
    }

    public ImageView getVideoImageView() {
        return videoImageView;
    }

    @Override
    public void reset() {
        super.reset();
        videoImageView.setImageDrawable(null);
    }

    public void onLoadFailed() {
        setClickable(false);
    }
}
