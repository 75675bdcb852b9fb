/*
 * Frame that hosts one native ad view. bindAd builds an intent from the ad state's cache key and
 * ad, marks it embedded, and binds it to a download view that is created once and reused. It then
 * bolds the ad's title and action text and swaps that view in as the only child. An ad state not
 * yet marked selected is marked selected and makes the next attach slide the view in from the
 * right. As a result, each ad state animates only on its first bind.
 */
package com.melbera.camera.ui.entrance.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.ads.core.ui.view.BaseNativeAdView;
import com.melbera.camera.R;

import defaultpackage.AdDownloadView;
import defaultpackage.AdIntentFactory;
import defaultpackage.AdItemState;
import defaultpackage.CubicBezierInterpolator;
import defaultpackage.DensityUtil;
import defaultpackage.FontUtils;

public class EntranceAdView extends FrameLayout{

    public EntranceAdView(Context context) {
        super(context);
    }

    public EntranceAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntranceAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on the first bind, stored as the view's tag and reused by later binds.
     */
    private AdDownloadView adDownloadView;
    private boolean needsAnimation = false;

    public boolean bindAd(AdItemState adItemState){
        Intent intent = AdIntentFactory.createIntent(adItemState.getCacheKey(),adItemState.getAd());
        intent.putExtra(AdIntentFactory.EXTRA_EMBEDDED, true);

        // Read before setSelected, so it reflects whether this ad state had been bound before.
        needsAnimation = !adItemState.isSelected();
        adItemState.setSelected(true);

        if (adDownloadView == null) {
            adDownloadView = AdDownloadView.create(LayoutInflater.from(getContext()), R.layout.ad_store_view, null);
            setTag(adDownloadView);
        }
        adDownloadView.bind(intent);

        BaseNativeAdView nativeAdView = adDownloadView.getNativeAdView();
        if (nativeAdView != null) {
            FontUtils.applyBoldFont(nativeAdView.getAdTitleView());
            View actionView = nativeAdView.getAdActionView();
            if (actionView instanceof TextView) {
                FontUtils.applyBoldFont((TextView) actionView);
            }
        }

        // The reused ad view is still a child from the last bind. Without removing it, addView
        // would throw because the view already has a parent.
        removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 8 dp above and below the ad.
        params.topMargin = DensityUtil.dpToPx(getContext(), 8);
        params.bottomMargin = params.topMargin;
        addView(adDownloadView.getView(), params);

        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag is cleared before playing, so a later detach and re-attach does not replay the
        // slide.
        if (needsAnimation) {
            needsAnimation = false;
            playEntryAnimation();
        }
    }

    private void playEntryAnimation() {
        CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.0, 1.06, 0.73, 1.0);

        // Moves from one full own width to the right back to x 0, with y unchanged, over 800 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(800);
        animation.setInterpolator(interpolator);
        startAnimation(animation);
    }
}
