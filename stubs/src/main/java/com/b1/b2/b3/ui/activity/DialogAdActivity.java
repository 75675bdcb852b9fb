package com.b1.b2.b3.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.allinone.ads.Ad;
import com.app.ads.core.ui.view.BaseNativeAdView;

import defaultpackage.AdCacheManager;
import defaultpackage.AdIntentFactory;

/**
 * Stand-in for the vendor ad SDK's dialog ad screen (the SDK can't be had here). It shows the ad
 * its intent carries in the layout the intent names, whose root is a BaseNativeAdView; the view
 * tagged ad_close closes it, and the ad's listener hears of it. When it is not cancelable, Back and touches outside leave it open.
 */
public class DialogAdActivity extends Activity {

    public static final String EXTRA_LAYOUT = "com.b1.b2.b3.extra.LAYOUT";
    public static final String EXTRA_CANCELABLE = "com.b1.b2.b3.extra.CANCELABLE";

    private boolean cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getIntent().getIntExtra(EXTRA_LAYOUT, 0);
        Ad ad = (Ad) getIntent().getSerializableExtra(Ad.EXTRA_AD);
        if (layout == 0 || ad == null) {
            finish();
            return;
        }
        setContentView(layout);
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (root instanceof BaseNativeAdView) {
            ((BaseNativeAdView) root).bindAd(ad);
        }
        View close = root.findViewWithTag("ad_close");
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        cancelable = getIntent().getBooleanExtra(EXTRA_CANCELABLE, true);
        setFinishOnTouchOutside(cancelable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            AdCacheManager.getInstance().notifyClosed(getIntent().getStringExtra(AdIntentFactory.EXTRA_AD_KEY));
        }
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            super.onBackPressed();
        }
    }
}
