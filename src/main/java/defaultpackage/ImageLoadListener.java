/*
 * Reacts to one image load for a native ad view. On failure, it hands this listener, whose final
 * fields carry the request details, to ImageLoadErrorTask on the UI thread. On success, it applies
 * the scale type, clears the background, optionally hides the ad's placeholder, and tells the ad's
 * image listener the load succeeded.
 */
package defaultpackage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.app.ads.core.ui.view.BaseNativeAdView;
import com.ox.component.utils.thread.ThreadPool;

public class ImageLoadListener extends ImageLoader.Listener {

    final BaseNativeAdView adView;
    final Context context;
    final ImageView imageView;
    final String imageUrl;
    final ImageView.ScaleType scaleType;
    final boolean hidePlaceholder;
    final int width;
    final int height;

    public ImageLoadListener(BaseNativeAdView baseNativeAdView, Context context, ImageView imageView, String imageUrl, ImageView.ScaleType scaleType, boolean hidePlaceholder, int width, int height) {
        this.adView = baseNativeAdView;
        this.context = context;
        this.imageView = imageView;
        this.imageUrl = imageUrl;
        this.scaleType = scaleType;
        this.hidePlaceholder = hidePlaceholder;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onException(Exception exc, Drawable drawable) {
        ThreadPool.runUITask(new ImageLoadErrorTask(this));
        return false;
    }

    @Override
    public boolean onResourceReady(Object obj) {
        this.imageView.setScaleType(this.scaleType);
        this.imageView.setBackground(null);
        // The placeholder is hidden only when that was requested and a placeholder exists. A null
        // placeholder or a null image listener is skipped.
        if (this.hidePlaceholder && this.adView.placeholderView != null) {
            this.adView.placeholderView.setVisibility(View.GONE);
        }
        if (this.adView.imageListener != null) {
            this.adView.imageListener.onAction(this.imageView, true);
        }
        return false;
    }
}
