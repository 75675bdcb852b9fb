/*
 * Hosts one media item at a time inside a frame. setMedia clears any earlier child, asks MediaType
 * how to classify the integer type, builds a matching child view and keeps it as currentView, so
 * pause, resume and release can forward to it. Images go through a Sketch view, a Glide-loaded
 * ImageView, a tiled view or a bitmap view; videos get a looping TextureVideoView; text types just
 * show the path string. The tiled and bitmap branches share bindBitmap, which shows a cached
 * thumbnail when one is live and otherwise hands loading to the display with an optional
 * placeholder.
 */
package com.melbera.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.ui.image.BitmapImageView;
import com.melbera.camera.ui.image.PicturePreviewActivity;
import com.melbera.camera.ui.image.RotatableImageView;
import com.melbera.camera.ui.image.TileImageView;
import com.melbera.camera.ui.image.TiledBitmapView;
import com.melbera.camera.widget.TextureVideoView;

import defaultpackage.MediaType;
import defaultpackage.PlaceholderCallback;
import defaultpackage.DisplayOptions;
import defaultpackage.ScreenSize;
import defaultpackage.GestureListeners;
import defaultpackage.BitmapMemoryCache;
import defaultpackage.MediaThumbnailLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import defaultpackage.MediaDisplay;

import me.xiaopan.sketch.SketchImageView;

import pl.droidsonroids.gif.GifDrawable;

public class MediaView extends FrameLayout {
    /**
     * Replaced only when setMedia builds a new view; a type that matches no branch leaves the
     * previous value in place.
     */
    private View currentView;
    /**
     * Shared by every tiled image this view shows: it is created on first tiled use and is reset,
     * not discarded, in release.
     */
    private DisplayOptions displayOptions;
    private Context context;

    public MediaView(Context context) {
        super(context);
        this.context = context;
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Resets the shared display options, then frees resources of the current child only when it is
     * a video or a tiled view; other child kinds get no teardown here, and the child stays
     * attached.
     */
    public void release() {
        if (displayOptions != null) {
            displayOptions.reset();
        }
        if (currentView instanceof TextureVideoView) {
            ((TextureVideoView) currentView).release();
        } else if (currentView instanceof TiledBitmapView) {
            ((TiledBitmapView) currentView).release();
        }
    }

    /**
     * Only video children react to pause and resume; for any other child these calls do nothing.
     */
    public void pause() {
        if (currentView instanceof TextureVideoView) {
            ((TextureVideoView) currentView).pause();
        }
    }

    public void resume() {
        if (currentView instanceof TextureVideoView) {
            ((TextureVideoView) currentView).resume();
        }
    }

    /**
     * A null params makes the child fill the frame, centered. Image is tested before video and
     * text, and sketch before the other image kinds, so a type that MediaType reports as both
     * image and sketch takes the Sketch path.
     */
    public void setMedia(String path, int type, FrameLayout.LayoutParams params) {
        // Clearing first means at most one child is attached after the call, even when no branch
        // matches and nothing new is added.
        removeAllViews();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
        }
        View view = null;
        if (MediaType.isImage(type)) {
            if (MediaType.isSketch(type)) {
                view = createSketchView(path);
            } else {
                view = createImageView(type, path);
            }
        } else if (MediaType.isVideo(type)) {
            view = createVideoView(path);
        } else if (MediaType.isText(type)) {
            view = createTextView(path);
        }
        if (view != null) {
            this.currentView = view;
            addView(view, params);
        }
    }

    /**
     * Shows the path argument itself as the text, not the contents of any file.
     */
    private View createTextView(String path){
        TextView view = new TextView(getContext());
        view.setText(path);
        return view;
    }

    /**
     * GIF decoding is turned on so animated sources play; FIT_XY stretches the image to the view
     * bounds without keeping its aspect ratio.
     */
    private View createSketchView(String path) {
        SketchImageView view = new SketchImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.getOptions().setDecodeGifImage(true);
        view.displayImage(path);
        return view;
    }

    /**
     * Without a BitmapBean for the URI, falls back to a Glide load with a placeholder drawable and
     * CENTER_CROP. With one, a tiled type gets a TiledBitmapView fed the bean's path and sample
     * size, and any other type gets a BitmapImageView; both first go through bindBitmap for a
     * quick cached preview.
     */
    private View createImageView(int type, String path) {
        BitmapBean bean = ScreenSize.getBitmapBean(context, Uri.parse(path));
        View view;
        if (bean == null) {
            ImageView imageView = new ImageView(context);
            view = imageView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(path).apply(RequestOptions.placeholderOf(R.drawable.default_image)).into(imageView);
            return view;
        }

        if (MediaType.isTiled(type)) {
            TiledBitmapView tiledView = new TiledBitmapView(context);
            view = tiledView;
            tiledView.getDisplayView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            bindBitmap(tiledView, bean);
            // The same options object is reused, so every tiled load after the first shares it.
            if (displayOptions == null) {
                displayOptions = new DisplayOptions();
            }
            tiledView.getImageView().setImage(bean.path, bean.sampleSize, displayOptions);
            tiledView.getImageView().setOnViewTapListener(new TileImageView.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {

                }
            });
            // Refreshes only after a successful decode and only while the image view still sits
            // directly under a TiledBitmapView; a detached or reparented view is ignored.
            tiledView.getImageView().setDecodeListener(new TileImageView.OnDecodeListener() {
                @Override
                public void onDecode(View imageView, boolean success) {
                    if (imageView == null || imageView.getParent() == null) {
                        return;
                    }
                    View parent = (View) imageView.getParent();
                    if (!(parent instanceof TiledBitmapView)) {
                        return;
                    }
                    TiledBitmapView tiledView = (TiledBitmapView) parent;
                    if (success) {
                        tiledView.refresh();
                    }
                }
            });
            return view;
        } else {
            BitmapImageView bitmapView = new BitmapImageView(context);
            final RotatableImageView rotatableImageView = bitmapView.getImageView();
            bitmapView.getDisplayView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            bindBitmap(bitmapView, bean);
            boolean isGIF = false;
            if (MediaType.isSketch(type)) {
                isGIF = rotatableImageView.apply(path);
            }
            rotatableImageView.setOnViewTapListener(new GestureListeners.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                }
            });
            // The bean's rotation is zeroed before a second bind; this changes the bean object
            // passed in, so the earlier bind and this one see different rotations.
            if (!isGIF) {
                bean.rotateDegree = 0;
                bindBitmap(bitmapView, bean);
            }
            // If the drawable now in the view is a GifDrawable, its loop count is set to 65535 so
            // the animation repeats.
            Drawable drawable = rotatableImageView.getDrawable();
            if (drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                gifDrawable.setLoopCount(65535);
            }
            return bitmapView;
        }
    }

    /**
     * The video loops and keeps the view's own layout size rather than resizing to the video.
     */
    private View createVideoView(String path) {
        TextureVideoView view = new TextureVideoView(getContext());
        view.setAutoAdjustSize(false);
        view.setVideoFilePath(path);
        view.setPlayLooping(true);
        return view;
    }

    /**
     * When the thumbnail cache holds a live bitmap for bean.path it is shown at once with
     * FIT_CENTER; otherwise the display is asked to load it through the cache, given the
     * placeholder callback. Without a cache, only the placeholder is shown, and only if one was
     * built.
     */
    private void bindBitmap(final MediaDisplay display, final BitmapBean bean) {
        BitmapMemoryCache memoryCache = MediaThumbnailLoader.getInstance().getBitmapCache();
        final ImageView displayView = display.getDisplayView();
        PlaceholderCallback placeholderCallback = null;
        // A placeholder is built only for orientation values other than -1 and 0; for example
        // orientation 90 gets one, while 0 loads with none, so nothing is drawn while it waits.
        if (bean.orientation != -1 && bean.orientation != 0) {
            placeholderCallback = new PlaceholderCallback() {
                @Override
                public void show() {
                    // Returns early if anything is already drawn, so a placeholder never covers a
                    // loaded image.
                    Drawable drawable = displayView.getDrawable();
                    if (drawable != null) {
                        return;
                    }
                    // The placeholder box is sized by ScreenSize.fitSize against the preview
                    // activity's static screen dimensions; index 0 becomes the width and index 1
                    // the height.
                    int[] outSize = ScreenSize.fitSize(bean, PicturePreviewActivity.screenWidth,
                            PicturePreviewActivity.screenHeight);
                    ViewGroup.LayoutParams layoutParams = displayView.getLayoutParams();
                    displayView.setScaleType(ImageView.ScaleType.CENTER);
                    layoutParams.height = outSize[1];
                    layoutParams.width = outSize[0];
                    displayView.setLayoutParams(layoutParams);
                    displayView.setBackgroundResource(R.color.image_background);
                    displayView.setImageResource(R.drawable.image_default);
                }
            };
        }
        if (memoryCache != null) {
            Bitmap bitmap = memoryCache.get(bean.path);
            // A recycled bitmap cannot be drawn, so it is handled like a cache miss.
            if (bitmap != null && !bitmap.isRecycled()) {
                displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                displayView.setImageBitmap(bitmap);
            } else {
                display.display(memoryCache, bean.path, placeholderCallback);
            }
        } else if (placeholderCallback != null) {
            placeholderCallback.show();
        }
    }
}
