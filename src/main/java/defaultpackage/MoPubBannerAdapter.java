/*
 * Banner adapter that creates a MoPubView per load, hands it with itself to MoPubInitializer, and
 * on destroy detaches and destroys the view. getAdView exposes the loaded view only once adObject
 * holds a MoPubView.
 */
package defaultpackage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.mopub.mobileads.MoPubView;

import java.util.List;

public class MoPubBannerAdapter extends BaseAdAdapter implements BannerAd {
    /**
     * Stores the application context, so the adapter keeps no reference to the context passed to
     * its constructor.
     */
    private Context context;

    @Override
    protected long getRefreshInterval() {
        // 14,400,000 ms, which is 4 hours.
        return 14400000L;
    }

    public MoPubBannerAdapter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected void loadAd() {
        final MoPubView moPubView = new MoPubView(this.context);
        if (isTestMode) {
            moPubView.setTesting(true);
        }
        // The view's own periodic refresh is turned off.
        moPubView.setAutorefreshEnabled(false);
        moPubView.setAdUnitId(adUnitId);
        moPubView.setBannerAdListener(new BannerListener(this));
        // No load request is made here; the view and this adapter are passed to MoPubInitCallback.
        MoPubInitializer.initialize(this.context, this.adUnitId, new MoPubInitCallback(this, moPubView));
    }

    @Override
    protected void prepareView(View view, View view2, List<View> list) {
        super.prepareView(view, view2, list);
        notifyAdShown();
    }

    @Override
    protected void onAdReady(Object obj) {
        super.onAdReady(obj);
    }

    @Override
    protected void destroyAd(Object obj) {
        // The view is removed from its parent and its listener cleared before destroy(), so it
        // leaves the layout and reports no further events.
        if (obj != null && (obj instanceof MoPubView)) {
            MoPubView moPubView = (MoPubView) obj;
            ViewParent parent = moPubView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(moPubView);
            }
            moPubView.setBannerAdListener(null);
            moPubView.destroy();
        }
    }

    @Override
    public String sdkName() {
        return StringLookup.lookup("");
    }

    @Override
    public View getAdView() {
        // Returns null before a load completes or when adObject is not a MoPubView.
        if (adObject == null || !(adObject instanceof MoPubView)) {
            return null;
        }
        return (MoPubView) adObject;
    }

    @Override
    public int getPriority() {
        return 30;
    }

    /**
     * Only reports the ad as shown again; it does not load a new banner.
     */
    public void refreshAd() {
        notifyAdShown();
    }
}
