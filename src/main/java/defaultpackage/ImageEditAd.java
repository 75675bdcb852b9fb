/*
 * Limits ad loading for the image-edit scene with counters kept in PrefHelper: loadAd numbers its
 * calls, resets the counters after a gap of more than a day, and loads through an AdLoader only on
 * odd-numbered calls while fewer than three ads have been shown. showAd then fetches the cached ad
 * by the loader's key, shows it in DialogAdActivity and passes the close event to the caller's
 * callback once. release destroys the loader, so the next loadAd builds a new one.
 */
package defaultpackage;

import android.content.Context;

import com.b1.b2.b3.ui.activity.DialogAdActivity;
import com.melbera.camera.R;

/**
 * 编辑图文广告
 */

public class ImageEditAd {

    private AdLoader ad;
    private final String showAdCountKey = "AD_IMAGE_EDIT_SHOW_AD_COUNT";
    private final String lastTimeKey = "AD_IMAGE_EDIT_LAST_TIME";
    private final String dayCountKey = "AD_IMAGE_EDIT_DAY_COUNT";
    private ShowCallback listener;
    private String scene = "image_edit";


    public ImageEditAd() {
    }

    public void loadAd() {
        // This call's number is the stored count plus one. On a first run both reads fall back to
        // their defaults, so lastTime equals cur, no reset happens, and dayCount is 1.
        int dayCount = PrefHelper.getInstance().getInt(dayCountKey, 0) +1;
        long cur = System.currentTimeMillis();
        long lastTime = PrefHelper.getInstance().getLong(lastTimeKey, cur);
        // The 86,400,000 ms gap is measured from the previous call, because lastTimeKey is
        // rewritten on every call below. A reset also zeroes the show count.
        if (cur - lastTime > 24 * 60 * 60 * 1000) {
            dayCount = 1;
            PrefHelper.getInstance().putInt(dayCountKey, dayCount);
            PrefHelper.getInstance().putInt(showAdCountKey, 0);
        }else{
            PrefHelper.getInstance().putInt(dayCountKey,dayCount);
        }
        // only every other call may load an ad
        boolean canLoadAd = dayCount % 2 == 1;
        PrefHelper.getInstance().putLong(lastTimeKey, cur);
        int impCount = PrefHelper.getInstance().getInt(showAdCountKey, 0);
        // For example, three calls in one window give counts 1, 2 and 3, so ads load on the first
        // and third calls. No ad loads once three shows are recorded.
        if (impCount< 3 && canLoadAd) {
            if (ad == null) ad = new AdLoader(scene, "11603_06600");
            AdCacheManager.Builder builder = new AdCacheManager.Builder();
            Context context = AppContextHolder.getContext();
            builder.setName("image_edit")
                    .addBanner(context, 300, 250)
                    .addNative(context)
                    .addInterstitial(context)
                    .addMediumBanner(context, 320, 250)
                    .addFeed(context, 320, 250)
                    .addReward(context)
                    .addVideo(context)
                    .addSplash(context)
                    .addAppWall(context)
                    .addIcon(context)
                    .addPopup(context)
                    .addCard(context)
                    .addTopBanner(context);
            ad.setListener(new AdLoader.FeedLoadListener() {
                @Override
                public void onAdClosed(String adKey) {
                    if (listener != null) {
                        listener.onClosed();
                        // Cleared so the callback fires only once per shown ad.
                        listener = null;
                    }
                }
            });
            ad.load(builder);
        }
    }

    public boolean showAd(ShowCallback callback) {
        if (ad == null || !ad.isLoaded()) {
            return false;
        }
        String adKey = ad.getAdKey();
        if (!AdCacheManager.getInstance().hasAd(adKey)) return false;
        Object obj = AdCacheManager.getInstance().getAd(adKey);
        if (obj == null) return false;
        listener = callback;
        AdIntentFactory.Builder builder = new AdIntentFactory.Builder(AppContextHolder.getContext(), DialogAdActivity.class)
                .setCancelable(false)
                .setAdKey(adKey)
                .setLayoutRes(R.layout.commercialize_ad_style_4);
        boolean ret = builder.show(obj);
        if (!ret) {
            listener = null;
        }
        // Every call that gets this far is counted, whether or not the dialog was shown.
        int impCount = PrefHelper.getInstance().getInt(showAdCountKey, 0);
        PrefHelper.getInstance().putInt(showAdCountKey, impCount + 1);
        return ret;
    }

    public void release() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }
}
