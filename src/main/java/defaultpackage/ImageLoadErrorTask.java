package defaultpackage;

import android.view.View;

/** Run on the UI thread when an ad's image failed: the placeholder stays and the ad view hears of it. */
public class ImageLoadErrorTask implements Runnable {
    private final ImageLoadListener listener;

    public ImageLoadErrorTask(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.adView.placeholderView != null) {
            listener.adView.placeholderView.setVisibility(View.VISIBLE);
        }
        if (listener.adView.imageListener != null) {
            listener.adView.imageListener.onAction(listener.imageView, false);
        }
    }
}
