/*
 * loadAd swaps the children for one full-size text view and calls the listener before returning.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the MoPub SDK's banner view (not served here): loadAd answers at once, with no
 * network, by showing one placeholder ad and telling the listener.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
    }

    private BannerAdListener listener;
    /**
     * Ad unit, testing and autorefresh are only stored, never read here.
     */
    private String adUnitId;
    private boolean testing;
    private boolean autorefresh = true;

    public MoPubView(Context context) {
        super(context);
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        this.autorefresh = enabled;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Placeholder ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        ad.setGravity(Gravity.CENTER);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
