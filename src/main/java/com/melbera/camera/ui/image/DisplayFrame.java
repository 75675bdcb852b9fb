package com.melbera.camera.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melbera.camera.R;

import defaultpackage.BitmapMemoryCache;
import defaultpackage.PlaceholderCallback;

/**
 * A preview frame: the content view fills it, and above it a RelativeLayout holds the centred
 * display view (id display_view) for quick pictures, placeholders and load errors.
 */
public class DisplayFrame extends FrameLayout {
    private final RelativeLayout displayLayout;
    private final ImageView displayView;

    public DisplayFrame(Context context, ImageView contentView) {
        super(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        displayLayout = new RelativeLayout(context);
        addView(displayLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        displayView = new ImageView(context);
        displayView.setId(R.id.display_view);
        displayLayout.addView(displayView, centred());
    }

    private static RelativeLayout.LayoutParams centred() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    public ImageView getDisplayView() {
        return displayView;
    }

    public ViewGroup getDisplayLayout() {
        return displayLayout;
    }

    /** Lifts the display layout by a dimension resource, e.g. to make room for an error text. */
    public void setDisplayLayoutPaddingBottom(int dimenRes) {
        displayLayout.setPadding(0, 0, 0, getResources().getDimensionPixelSize(dimenRes));
    }

    /** Back to the empty state: no picture, no error text, display view centred. */
    public void reset() {
        displayLayout.removeAllViews();
        displayLayout.setPadding(0, 0, 0, 0);
        displayView.setImageDrawable(null);
        displayView.setBackground(null);
        displayLayout.addView(displayView, centred());
    }

    /**
     * Shows the photo at path in the display view, from the cache or decoded off the UI thread
     * at screen size; the placeholder shows meanwhile.
     */
    public void display(final BitmapMemoryCache cache, final String path, PlaceholderCallback placeholder) {
        if (placeholder != null) {
            placeholder.show();
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final int max = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        new Thread() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        displayView.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();
    }
}
