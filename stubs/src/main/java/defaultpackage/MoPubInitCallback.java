package defaultpackage;

import com.mopub.mobileads.MoPubView;

/**
 * Stand-in for the ad aggregator's MoPub start-up callback: once the SDK is ready, the banner
 * loads.
 */
class MoPubInitCallback {

    private final MoPubBannerAdapter adapter;
    private final MoPubView view;

    MoPubInitCallback(MoPubBannerAdapter adapter, MoPubView view) {
        this.adapter = adapter;
        this.view = view;
    }

    void onInitialized() {
        view.loadAd();
    }
}
