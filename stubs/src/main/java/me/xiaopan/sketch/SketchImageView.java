package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageDisplayListener;
import me.xiaopan.sketch.request.ImageFrom;
import me.xiaopan.sketch.request.LoadInfo;

/**
 * Stand-in for Sketch's SketchImageView (the Sketch image library is not served): an ImageView
 * that hands the loading of a uri or path on to Glide 4.8.0. Only the members the app calls.
 */
public class SketchImageView extends ImageView {

    private final DisplayOptions options = new DisplayOptions();
    private ImageDisplayListener displayListener;
    private String pendingUri;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public void setDisplayListener(ImageDisplayListener listener) {
        displayListener = listener;
    }

    /** Displays the image at a uri or file path; GIFs animate only when the options allow it. */
    public void displayImage(final String uri) {
        if (pendingUri != null && displayListener != null) {
            displayListener.onCancelled(CancelCause.BE_REPLACED);
        }
        pendingUri = uri;
        if (displayListener != null) {
            displayListener.onStarted();
        }
        RequestBuilder<Drawable> request = Glide.with(getContext()).load(uri);
        if (!options.isDecodeGifImage()) {
            request = request.apply(RequestOptions.option(GifOptions.DISABLE_ANIMATION, true));
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                pendingUri = null;
                if (displayListener != null) {
                    // This stub reports every failed load as DECODE_FAIL, whatever Glide's cause
                    // was, unlike Sketch, whose ErrorCause tells failure causes apart.
                    displayListener.onFailed(ErrorCause.DECODE_FAIL);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                pendingUri = null;
                if (displayListener != null) {
                    ImageFrom from = dataSource == DataSource.MEMORY_CACHE ? ImageFrom.MEMORY_CACHE
                            : dataSource == DataSource.REMOTE ? ImageFrom.NETWORK : ImageFrom.LOCAL;
                    displayListener.onCompleted(resource, from,
                            new LoadInfo(uri, resource.getIntrinsicWidth(), resource.getIntrinsicHeight()));
                }
                return false;
            }
        }).into(this);
    }
}
