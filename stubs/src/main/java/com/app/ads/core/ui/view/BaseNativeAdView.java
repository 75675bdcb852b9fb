package com.app.ads.core.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allinone.ads.Ad;

/**
 * Stand-in for the vendor ad SDK's native ad view (the SDK can't be had here). It shows the
 * placeholder ad in the child views tagged ad_title, ad_text, ad_cover and ad_action, hides the
 * one tagged ad_placeholder once the cover is set, and then reports the cover image as loaded to
 * its OnActionListener.
 */
public class BaseNativeAdView extends FrameLayout {

    public interface OnActionListener {
        void onAction(ImageView v, boolean onlyButtonDest);
    }

    public View placeholderView;
    public OnActionListener imageListener;
    private Ad ad;
    private boolean coverReportPending;

    public BaseNativeAdView(Context context) {
        super(context);
    }

    public BaseNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        placeholderView = findViewWithTag("ad_placeholder");
    }

    /** Shows the ad, or clears the views for null. */
    public void bindAd(Ad ad) {
        this.ad = ad;
        setText(getAdTitleView(), ad == null ? null : ad.getTitle());
        setText((TextView) findViewWithTag("ad_text"), ad == null ? null : ad.getText());
        View action = getAdActionView();
        if (action instanceof TextView) {
            setText((TextView) action, ad == null ? null : ad.getActionText());
        }
        ImageView cover = getAdCoverImageView();
        if (cover == null) {
            return;
        }
        if (ad == null) {
            cover.setImageDrawable(null);
            return;
        }
        Bitmap image = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        image.eraseColor(ad.getImageColor());
        cover.setImageDrawable(new BitmapDrawable(getResources(), image));
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        reportCover();
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private void reportCover() {
        if (coverReportPending) {
            return;
        }
        coverReportPending = true;
        post(new Runnable() {
            @Override
            public void run() {
                coverReportPending = false;
                ImageView cover = getAdCoverImageView();
                if (imageListener != null && ad != null && cover != null) {
                    imageListener.onAction(cover, false);
                }
            }
        });
    }

    public TextView getAdTitleView() {
        return (TextView) findViewWithTag("ad_title");
    }

    public View getAdActionView() {
        return findViewWithTag("ad_action");
    }

    public ImageView getAdCoverImageView() {
        return (ImageView) findViewWithTag("ad_cover");
    }

    public String getAdCoverImageUri() {
        return ad == null ? null : ad.getImageUri();
    }

    /** The listener hears of the cover image once it is set; for a bound ad that is at once. */
    public void setOnActionListener(OnActionListener listener) {
        imageListener = listener;
        if (ad != null) {
            reportCover();
        }
    }
}
