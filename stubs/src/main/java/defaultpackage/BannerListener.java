package defaultpackage;

import com.mopub.mobileads.MoPubView;

/**
 * Stand-in for the ad aggregator's MoPub listener: a loaded banner becomes the adapter's ad.
 */
class BannerListener implements MoPubView.BannerAdListener {

    private final MoPubBannerAdapter adapter;

    BannerListener(MoPubBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        adapter.onAdReady(banner);
    }
}
