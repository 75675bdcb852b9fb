package defaultpackage;

import com.allinone.ads.Ad;

/**
 * Callbacks of one ad request made through AdCacheManager; override the ones you need.
 */
public class SimpleAdListener {

    public void onAdRequest(Ad ad) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onError(Ad ad, String error) {
    }

    public void onAdClicked(Ad ad) {
    }

    public void onLoggingImpression(Ad ad) {
    }

    public void onAdClose(Ad ad) {
    }
}
