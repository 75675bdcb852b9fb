/*
 * Opens a full-screen preview for one photo or video URI and hands it to ImageLoader. Callers go
 * through start, which packs the URI as the intent data and, optionally, a Bundle from
 * PreviewInfoBuilder. onCreate rebuilds a BitmapBean from that intent, picks a video or bitmap
 * view by media type, and lets the loader fill it. onDestroy releases the loader.
 */
package com.melbera.camera.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melbera.camera.app.XActivity;
import com.melbera.camera.model.BitmapBean;

import defaultpackage.ImageLoader;
import defaultpackage.MediaType;
import defaultpackage.PreviewInfoBuilder;
import defaultpackage.ScreenSize;

/**
 * Full-screen preview of one saved photo or video, shown through ImageLoader. The sizes are
 * those the preview fits pictures into.
 */
public class PicturePreviewActivity extends XActivity {
    /**
     * Both sizes are read from the system display metrics once, when the class loads, and stay the
     * same afterwards.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static final String EXTRA_PREVIEW_INFO = "preview_info";

    private ImageLoader imageLoader;

    public static void start(Activity activity, Uri uri) {
        start(activity, uri, null);
    }

    /**
     * info: what PreviewInfoBuilder tells about the file, or null.
     */
    public static void start(Activity activity, Uri uri, Bundle info) {
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        // The URI travels as the intent data, so onCreate reads it back with getData rather than
        // from an extra.
        intent.setData(uri);
        if (info != null) {
            intent.putExtra(EXTRA_PREVIEW_INFO, info);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // With no URI there is nothing to show, so the screen closes at once and imageLoader stays
        // null.
        if (uri == null) {
            finish();
            return;
        }
        BitmapBean bean = ScreenSize.getBitmapBean(this, uri);
        // If ScreenSize cannot describe the URI, a bare bean carrying only the URI is used, with
        // its type left at the default.
        if (bean == null) {
            bean = new BitmapBean();
            bean.uri = uri;
        }
        Bundle info = getIntent().getBundleExtra(EXTRA_PREVIEW_INFO);
        // A VIDEO type in the info bundle overrides whatever type the bean was given, so the video
        // view is chosen below.
        if (info != null && info.getInt(PreviewInfoBuilder.TYPE) == MediaType.VIDEO) {
            bean.type = MediaType.VIDEO;
        }
        View display = MediaType.isVideo(bean.type) ? new VideoImageView(this) : new BitmapImageView(this);
        setContentView(display);
        imageLoader = new ImageLoader();
        imageLoader.display(bean, display, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish when there was no URI.
        if (imageLoader != null) {
            imageLoader.release();
        }
    }
}
