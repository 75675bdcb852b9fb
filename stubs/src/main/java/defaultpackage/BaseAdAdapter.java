package defaultpackage;

import android.util.Log;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the ad aggregator's per-network adapter base: its settings, the loaded ad object
 * and the impression count.
 */
abstract class BaseAdAdapter {

    protected boolean isTestMode;
    protected String adUnitId;
    protected Object adObject;
    int shownCount;

    protected abstract long getRefreshInterval();

    protected abstract void loadAd();

    protected abstract void destroyAd(Object ad);

    protected void prepareView(View adView, View container, List<View> clickableViews) {
    }

    protected void onAdReady(Object ad) {
        adObject = ad;
    }

    void notifyAdShown() {
        shownCount++;
        Log.d("AdAdapter", adUnitId + " shown " + shownCount);
    }
}
