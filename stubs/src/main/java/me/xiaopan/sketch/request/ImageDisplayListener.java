package me.xiaopan.sketch.request;

import android.graphics.drawable.Drawable;

/** Stand-in for Sketch's display listener: the callbacks SketchImageView reports. */
public interface ImageDisplayListener {
    void onStarted();

    void onCompleted(Drawable drawable, ImageFrom imageFrom, LoadInfo loadInfo);

    void onFailed(ErrorCause errorCause);

    void onCancelled(CancelCause cancelCause);
}
