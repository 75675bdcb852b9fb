/*
 * Shows a bound native ad and paints the view's background with a blurred, faded copy of the ad's
 * cover image. bindAd creates the ad container once, binds the intent to it and adds its view with
 * margins. It then loads the cover either right away or when the ad reports an action on its cover
 * view. Both load paths first look up ImageCache by image URI. On a miss, loadCoverImage blurs an
 * already drawn drawable in a task, while loadCoverWithRetry fetches the URI through Glide and
 * tries again on failure; applyBlur builds the bitmap that each path caches and sets as the
 * background.
 */
package com.melbera.camera.store.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.ads.core.ui.view.BaseNativeAdView;
import com.melbera.camera.R;
import com.melbera.camera.util.AsyncTask;

import defaultpackage.AdDownloadView;
import defaultpackage.BitmapBlur;
import com.bumptech.glide.request.target.SimpleTarget;
import defaultpackage.DensityUtil;
import com.bumptech.glide.request.transition.Transition;
import defaultpackage.ImageCache;
import com.bumptech.glide.Glide;
import defaultpackage.ScreenSize;

public class StoreBannerAdView extends RelativeLayout {

    /**
     * Latest Glide target; each retry attempt replaces it with a new one carrying the next retry
     * count.
     */
    private SimpleTarget<Bitmap> glideTarget = null;
    private AdDownloadView nativeAdContainer;
    private AsyncTask<Object, Object, Bitmap> coverTask;
    /**
     * Blurred covers keyed by image URI, shared by both load paths, so binding the same URI again
     * reuses the stored blur instead of recomputing it.
     */
    private ImageCache bitmapCache;
    /**
     * Bitmap last shown as background; every cache lookup also overwrites it, so it becomes null
     * on a cache miss until a blur completes.
     */
    private Bitmap blurredBitmap;

    public StoreBannerAdView(Context context) {
        super(context);
        // Every constructor builds its own cache, so the view works however it is created.
        bitmapCache = new ImageCache(context);
    }

    public StoreBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapCache = new ImageCache(context);
    }

    public StoreBannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bitmapCache = new ImageCache(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the view is inflated from a layout; the white stays until a blurred cover
        // replaces it via setBackground.
        setBackgroundColor(Color.WHITE);
    }

    /**
     * 绑定广告
     */
    public boolean bindAd(Intent intent) {
        // The container is created on the first bind and reused afterwards; the tag exposes it to
        // code holding only this view.
        if (nativeAdContainer == null) {
            nativeAdContainer = AdDownloadView.create(LayoutInflater.from(getContext()), R.layout.ad_banner_rotation_view, null);
            setTag(nativeAdContainer);
        }
        nativeAdContainer.bind(intent);

        final BaseNativeAdView adView = nativeAdContainer.getNativeAdView();
        // With a cover ImageView the load waits for its action callback; without one the URI is
        // fetched at once, starting at retry count 0.
        if (adView.getAdCoverImageView() != null) {
            adView.setOnActionListener(new BaseNativeAdView.OnActionListener() {
                @Override
                public void onAction(ImageView v, boolean onlyButtonDest) {
                    ImageView coverView = adView.getAdCoverImageView();
                    // Only the cover view, compared by identity, triggers a load; a drawable
                    // already on it is blurred locally, otherwise the URI goes through Glide.
                    if (v == coverView && coverView != null) {
                        Drawable drawable = coverView.getDrawable();
                        if (drawable != null) {
                            loadCoverImage(adView.getAdCoverImageUri(), drawable);
                        } else {
                            loadCoverWithRetry(adView.getAdCoverImageUri(), 0);
                        }
                    }
                }
            });
        } else {
            loadCoverWithRetry(adView.getAdCoverImageUri(), 0);
        }

        // The reused container's view is detached first, since addView rejects a child that still
        // has a parent.
        removeAllViews();
        // The top margin keeps the ad below the top bar.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = (int) getResources().getDimension(R.dimen.main_top_bar_height);
        // 25dp on each side and 12dp below, converted to pixels for the current density.
        params.leftMargin = DensityUtil.dpToPx(getContext(), 25.0F);
        params.rightMargin = DensityUtil.dpToPx(getContext(), 25.0F);
        params.bottomMargin = DensityUtil.dpToPx(getContext(), 12.0F);
        addView(nativeAdContainer.getView(), params);
        return true;
    }

    /**
     * A cache hit sets the background directly; a miss with no drawable does nothing; otherwise
     * the drawable is converted, blurred, cached and shown from the task.
     */
    private void loadCoverImage(final String imageUri, final Drawable fallbackDrawable) {
        blurredBitmap = bitmapCache.get(imageUri);
        if (blurredBitmap != null) {
            setBackground(new BitmapDrawable(getResources(), blurredBitmap));
        } else if (fallbackDrawable != null) {
            coverTask = new AsyncTask<Object, Object, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Object... params) {
                    Bitmap result = null;
                    Bitmap sourceBitmap = ScreenSize.drawableToBitmap(fallbackDrawable);
                    if (sourceBitmap != null) {
                        result = applyBlur(sourceBitmap);
                        if (result != null) {
                            bitmapCache.put(imageUri, result, true, true);
                        }
                        // The source is recycled whether or not the blur succeeded, because
                        // applyBlur draws into new bitmaps and never keeps it.
                        sourceBitmap.recycle();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // The result may be null when conversion failed.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        blurredBitmap = bitmap;
                        setBackground(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            }.execute();
        }
    }

    /**
     * The cache is checked again on every attempt, so a blur stored by another path ends the
     * retries early.
     */
    private void loadCoverWithRetry(final String imageUri, final int retryCount) {
        blurredBitmap = bitmapCache.get(imageUri);
        if (blurredBitmap != null) {
            setBackground(new BitmapDrawable(getResources(), blurredBitmap));
            return;
        }

        Context context = getContext();
        // Nothing loads for an empty URI or a missing or restricted context.
        if (TextUtils.isEmpty(imageUri) || context == null || context.isRestricted()) {
            return;
        }

        // Activity.isDestroyed exists only from API 17; a destroyed Activity is skipped because
        // Glide rejects one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        // Counts 0, 1 and 2 start a request, so at most three attempts are made; the failure at
        // count 2 recurses with 3 and returns here.
        if (retryCount < 3) {
            glideTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // The blur is built from Glide's bitmap without recycling it; only a non-null
                    // result is cached under the URI and shown.
                    Bitmap blurred = applyBlur(bitmap);
                    if (blurred != null) {
                        blurredBitmap = blurred;
                        bitmapCache.put(imageUri, blurredBitmap, true, true);
                        setBackground(new BitmapDrawable(getResources(), blurredBitmap));
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // Retries run from the failure callback, not in a loop, and each one
                    // increments the count.
                    loadCoverWithRetry(imageUri, retryCount + 1);
                }
            };
            Glide.with(context).asBitmap().load(imageUri).into(glideTarget);
        }
    }

    /**
     * Downscales to a fifth per side (1000x500 becomes 200x100), blurs with radius 5, then redraws
     * at low alpha into a fresh ARGB_8888 bitmap, which it returns; null for a missing or recycled
     * source. blurredBitmap is left alone, as its previous value stays owned by the cache.
     */
    private Bitmap applyBlur(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Integer division truncates, so a 1001x499 source becomes 200x99.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 5, bitmap.getHeight() / 5, false);
        Paint paint = new Paint(3);
        Bitmap blurred = BitmapBlur.blur(smallBitmap, 5, true);

        // The result keeps the reduced size; as a background, BitmapDrawable stretches it over the
        // view.
        Bitmap result = Bitmap.createBitmap(blurred.getWidth(), blurred.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        paint.setAlpha(30);
        canvas.drawBitmap(blurred, 0.0f, 0.0f, paint);
        // Safe to drop here because its pixels were already drawn into result, which is what the
        // cache and the background keep.
        blurred.recycle();
        return result;
    }
}
