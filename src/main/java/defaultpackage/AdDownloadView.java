package defaultpackage;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allinone.ads.Ad;
import com.app.ads.core.ui.view.BaseNativeAdView;

/**
 * One inflated native-ad layout, whose root is the SDK's BaseNativeAdView, showing the ad that
 * an AdIntentFactory intent carries.
 */
public class AdDownloadView {

    private final BaseNativeAdView nativeAdView;

    private AdDownloadView(BaseNativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    public static AdDownloadView create(LayoutInflater inflater, int layoutRes, ViewGroup parent) {
        return new AdDownloadView((BaseNativeAdView) inflater.inflate(layoutRes, parent, false));
    }

    /** @return whether the intent carried an ad to show */
    public boolean bind(Intent intent) {
        Ad ad = intent == null ? null : (Ad) intent.getSerializableExtra(Ad.EXTRA_AD);
        nativeAdView.bindAd(ad);
        return ad != null;
    }

    public View getView() {
        return nativeAdView;
    }

    public BaseNativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public void setVisibility(int visibility) {
        nativeAdView.setVisibility(visibility);
    }

    public void destroy() {
        nativeAdView.bindAd(null);
    }
}
