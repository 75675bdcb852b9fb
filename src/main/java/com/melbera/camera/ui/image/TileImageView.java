/*
 * Decodes an image file on a new background thread at a given sample size and shows the result on
 * the main thread. An optional listener learns whether decoding worked. Single taps go to another
 * optional listener, and the view consumes every touch.
 */
package com.melbera.camera.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import defaultpackage.DisplayOptions;

/** Shows a photo too large to decode whole, decoded off the UI thread at a sample size. */
public class TileImageView extends ImageView {
    private OnViewTapListener tapListener;
    private OnDecodeListener decodeListener;
    private final GestureDetector tapDetector;

    public TileImageView(Context context) {
        super(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(TileImageView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setImage(final String path, final int sampleSize, final DisplayOptions options) {
        // The handler is bound to the main looper because setImageBitmap and the listener calls
        // must run on the UI thread, not on the decoding thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // The sample size is written into the caller's DisplayOptions, and values below 1
                // become 1. For example, 4 decodes an 8000×6000 file at about 2000×1500.
                options.decodeOptions.inSampleSize = Math.max(1, sampleSize);
                // decodeFile returns null when the file is missing or cannot be decoded. That null
                // reaches the listener as success false.
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options.decodeOptions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode leaves any earlier image in place.
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                        // The listener is read when the posted code runs, so it is the one set at
                        // that moment, not the one set at the call.
                        if (decodeListener != null) {
                            decodeListener.onDecode(TileImageView.this, bitmap != null);
                        }
                    }
                });
            }
        }.start();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    public void setDecodeListener(OnDecodeListener listener) {
        decodeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true makes this view receive the rest of each gesture, so the detector can
        // confirm single taps.
        tapDetector.onTouchEvent(event);
        return true;
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnDecodeListener {
        void onDecode(View imageView, boolean success);
    }
}
